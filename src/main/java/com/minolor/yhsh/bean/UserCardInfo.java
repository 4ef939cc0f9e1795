package com.minolor.yhsh.bean;

/**
 * Timestamps here are int fields, so they hold whole-second values that must fit in an int.
 */
public class UserCardInfo extends Response {
	/**
	 * 会员卡ID
	 */
	public int id;
	/**
	 * 用户id
	 */
	public int userid;
	/**
	 * 会员卡号
	 */
	public String cardno;
	/**
	 * 备注
	 */
	public String mdn;
	/**
	 * 店铺
	 */
	public String store;
	/**
	 * 条形码图片
	 */
	public String barpic;
	/**
	 * 生效时间戳
	 */
	public int fromtime;
	/**
	 * 店铺id
	 */
	public int storeid;
	/**
	 * 创建时间戳
	 */
	public int createtime;

}
