/*
 * A page of goods in one category together with Showarg, the display settings for that listing.
 * Values repeats many GoodsInfo fields as its own inner class rather than reusing the bean.
 * Showarg holds int show flags, a header image, a column count, nav tabs and icon states.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryValueInfo extends Response {
    public int pagesize;
    public int orderby;
    public int total;
    public int pageidx;
    public int id;
    public List<Values> values;
    public int storeid;
    public int count;
    public Showarg showarg;
    public String key;
    public int cid;
    /**
     * One goods entry; prices, stock and per-user limits are ints.
     */
    public class Values {
        public int stock;
        public String upc;
        public String name;
        public String brand;
        public String content;
        public int del;
        public String des;
        public int gmetaid;
        public int express;
        public int ordermax;
        public int id;
        public String url;
        public List<String> imgs;
        public int salecount;
        public int online;
        public int pv;
        public int normalprice;
        public int sellprice;
        public int shopid;
        public int usermax;
        public int userdaymax;
        public int goodsflag;
    }
    /**
     * Display options for the category page; the show_* fields are ints, not booleans.
     */
    public class Showarg {
        public List<IconState> icon_state;
        public String headerimage;
        public int list_colnum;
        public int show_marketprice;
        public ArrayList<Navs> navs;
        public int show_search;
        public int show_go_cart;
        public int show_nav_idx;
        /**
         * Here scale is a double, whereas GoodsShowArgInfo.ShowIconStateInfo uses a float.
         */
        public class IconState {
            public String pic;
            public int flag;
            public double scale;
            public int align;
        }
        public class Navs {
            public String name;
            public String type;
        }
    }
}
