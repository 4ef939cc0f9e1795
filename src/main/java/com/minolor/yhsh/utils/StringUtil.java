package com.minolor.yhsh.utils;

public class StringUtil {

	/** a phone number shown with its middle four digits hidden: 138****8000 */
	public static String fomatPhone(String phone) {
		if (phone == null || phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
