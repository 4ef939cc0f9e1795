/*
 * Holds the arguments of a payment request; pkg is bound to the JSON key package, which is a
 * reserved word in Java.
 */
package com.minolor.yhsh.bean;

import com.google.gson.annotations.SerializedName;

public class WxPayArg extends Response {
	public String timestamp;
	public String noncestr;
	public String partnerid;
	public String prepayid;
	@SerializedName("package")
	public String pkg;
	public String appid;
	public String sign;

}
