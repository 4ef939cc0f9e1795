/*
 * One goods record: stock, per-order, per-user and per-day limits, sell and normal prices, images
 * and owning shop id. OrderGoodsInfo, CartInfo and GoodsList reuse it.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class GoodsInfo extends Response {
    public String upc;

    public int pv;

    public int iid;

    public int stock;

    /**
     * usermax, userdaymax and ordermax are separate int caps; this class does not check them
     * against each other.
     */
    public int usermax;

    public int userdaymax;

    public int online;

    public String name;

    public String content;

    public String brand;

    public int del;

    public String info;

    public int ordermax;

    public String des;

    public List<String> imgs;

    public String url;

    public int salecount;

    public int sellprice;

    public int normalprice;

    public int express;

    public int shopid;

    public int goodsflag;

}
