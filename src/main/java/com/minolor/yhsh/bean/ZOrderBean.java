/*
 * Holds one page of order records together with its paging and sort fields; values lists the
 * orders, and each order carries its shop, goods lines and payment entries.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class ZOrderBean extends Response {

	public int cid;//用户id
	public int pageid;//页码
	public int pageidx;
	public int pagesize;//每页长度
	public int orderby;//排序
	public int storeid;
	public int id;
	public int count;
	public int total;
	public List<ZOrderList> values;
	public class ZOrderList extends Response{
		public int id;
		public int userid;
		public StoreInfo shop;
		public int total;
		public String orderno;
		public int createtime;
		public String payname;
		public List<ZOrderGoods> goodslist;
		public List<ZOrderPay> pay;
	}
	public class ZOrderGoods extends Response{
		/**
		 * Id, unit price and amount are strings here, unlike the int totals, so numeric use needs
		 * parsing.
		 */
		public String id;
		public String name;
		public String uprice;
		public String amount;
		public int bweight;
		public int num;
		public int total;
	}
	public class ZOrderPay extends Response{
		public String type;
		public String typename;
		public int money;
		public String paycode;
	}
}
