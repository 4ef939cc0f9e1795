/*
 * A cart grouped by market. Each Data holds one market and its sales lines; each line has a
 * quantity and a GoodsSale with prices, stock, limits, sale and show windows, and a nested goods
 * record. Every nested class is a non-static inner class, so building one in code needs an
 * instance of the class that encloses it.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class CartData extends Response {
    public String tip;
    public ArrayList<Data> data;
    /**
     * One market group: the market itself and the sales lines bought there.
     */
    public class Data {
        public MarketData market;
        public ArrayList<SaleData> sales;
        public class MarketData {
            public String name;
            public float lat;
            public float lng;
            public String des;
            public String logo;
            public ArrayList<String> keyname;
            /**
             * A raw ArrayList, so the element type is not checked when it is read.
             */
            public ArrayList imgs;
            public int distance;
            public int id;
            public String address;
        }
        public class SaleData {
            public int num;
            public GoodsSale goodssale;
            /**
             * Holds stock, price and per-order and per-user limits for one sale; the time window
             * fields are strings, while the from and to bounds are ints.
             */
            public class GoodsSale {
                public GoodsInfo goodsInfo;
                public int stock;
                public int sellprice;
                public int id;
                public int marketprice;
                public int del;
                public int salecount;
                public int type;
                public int ordermax;
                public int marketid;
                public String url;
                /**
                 * A list of int lists; nothing here gives the meaning of its positions.
                 */
                public ArrayList<ArrayList<Integer>> dispatchpayinfo;
                public int usermax;
                public String saletimeto;
                public int stateflag;
                public int salefrom;
                public int payfrom;
                public int pv;
                public int showto;
                public String saletimefrom;
                public int saleto;
                public int showfrom;
                public int userdaymax;
                public int payto;
                public int online;
                /**
                 * Inside GoodsSale this name shadows the top-level bean GoodsInfo, so the
                 * goodsInfo field has this nested type, not com.minolor.yhsh.bean.GoodsInfo.
                 */
                public class GoodsInfo {
                    public String upc;
                    public String upc2;
                    public String brand;
                    public String name;
                    public String content;
                    public int del;
                    public int pv;
                    public String des;
                    public int id;
                    public ArrayList<String> imgs;
                    public int combo;
                    public int salecount;
                    public int online;
                }
            }
        }
    }
}
