package com.minolor.yhsh;

public class Constant {

	/**
	 * The merchant's private key that Alipay orders are signed with. None is held here, so
	 * signing fails and the order goes out unsigned.
	 */
	public static final String RSA_PRIVATE = "";
}
