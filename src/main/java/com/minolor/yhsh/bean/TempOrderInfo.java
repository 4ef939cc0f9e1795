/*
 * Holds what an order needs before it is placed: the store, goods lines, discounts, delivery
 * options, address, and limits on points and balance. The nested classes are non-static inner
 * classes, so each instance needs an enclosing TempOrderInfo.
 */
package com.minolor.yhsh.bean;

import java.io.Serializable;
import java.util.List;

public class TempOrderInfo implements Serializable {
	/**
	 * Outer list holds groups, and each inner list holds Discount entries.
	 */
	public List<List<Discount>> discount;//折扣信息
	public class Discount extends Response{
		public int id;//活动id
		public int sourceid;
		public int sourcetype;//商品类型
		public int distype;
		public int money;
		public String name;//活动标题
		public String mark;//取背景颜色
	}

	/**
	 * 店铺信息
	 */
	public StoreInfo shop;
	/**
	 * 商品列表
	 */
	public List<Goodslist> goodslist;
	public class Goodslist extends Response{
		public int payprice;//商品原价
		public int num;
		/**
		 * Reuses the goods type nested in CartDataList, so changing that type changes this
		 * structure too.
		 */
		public CartDataList.CartList.Goodslist.Goods goods;
	}

	/**
	 * 配送方式
	 */
	public List<Dispatchpays> dispatchpays;
	public class Dispatchpays extends Response{
		public int payoffline;//是否需要找零
		public int dispatchType;//1=门店自提，2=快递。默认1
		public int payonline;//是否需要线上支付
		public int price;//金额
	}

	/**
	 * 地址
	 */
	public AddrList.AddrInfo addr;

	public int closetime;

	/**
	 * 商品编号
	 */
	public int id;
	/**
	 * 用户id
	 */
	public int userid;
	/**
	 * 店铺id
	 */
	public int shopid;
	/**
	 * 积分？
	 */
	public int maxpoint;
	/**
	 * 可以使用的用户余额
	 */
	public int maxusermoney;

	/**
	 * 积分比例
	 */
	public Pointrate pointRate;
	public class Pointrate extends Response{
		public int money;
		public int point;
	}
}
