/*
 * A page of cart contents grouped by shop. Paging fields sit at the top; each CartList entry pairs
 * a Shop with its Goodslist lines, and each line holds a quantity, a Goods record and selection
 * and availability flags. All nested classes are non-static inner classes.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class CartDataList extends Response {
    public int pagesize;
    public int cid;
    public int total;
    public int id;
    public List<CartList> values;
    public int pageidx;
    public int count;
    public int orderby;
    public int storeid;
    /**
     * One shop group in the cart; it does not extend Response, while its line and goods classes
     * do.
     */
    public class CartList {
        public List<Goodslist> goodslist;
        public Shop shop;
        /**
         * One cart line: how many of a Goods item are in the cart.
         */
        public class Goodslist extends Response {
            public int num;
            public Goods goods;
            /**
             * These flags are plain fields. Nothing in these classes keeps a line's flags in step
             * with its Shop's isChoosed and isAvailable.
             */
            public boolean isChoosed;
            public boolean isAvailable;
            public class Goods extends Response {
                public int stock;
                public String upc;
                public String name;
                public String brand;
                public String content;
                public int del;
                public int pv;
                public String des;
                public int gmetaid;
                public int ordermax;
                public int id;
                public String url;
                public List<String> imgs;
                public int salecount;
                public int online;
                public int normalprice;
                public int deliver;
                public int express;
                public int sellprice;
                public int shopid;
                public int usermax;
                public int userdaymax;
                public int goodsflag;
            }
        }
        /**
         * Shop details within the cart, including open and close times as strings and the dispatch
         * types it supports as ints.
         */
        public class Shop {
            public double lat;
            public double lng;
            public String name;
            public String des;
            public boolean isChoosed;
            public String logo;
            public boolean isAvailable;
            public String addr;
            public String opentime;
            public String closetime;
            /**
             * Dispatch types as int codes, the same kind of value as dispatchType in
             * DispatchPriceInfo and DispatchPayInfo.
             */
            public List<Integer> dispatchtypes;
            public int disable;
            public int id;
            public List<String> imgs;
            public int distance;
            public int del;
        }
    }
}
