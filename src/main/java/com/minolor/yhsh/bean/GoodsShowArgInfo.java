/*
 * Display settings for a goods listing: int show flags, column count, header image, nav tabs and
 * icon states.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class GoodsShowArgInfo extends Response {

    public int show_nav_idx;

    public int show_sellprice;

    public int list_colnum;

    public int show_search;

    public int show_marketprice;

    public int show_title;

    public int show_bigpic;

    public String headerimage;


    //show add button

    public int show_add_cart;

    //show subtitle

    public int show_subtitle;

    //show separator line

    public int show_sepview;

    public int show_avatarpic;

    public ArrayList<Navs> navs;

    public ArrayList<ShowIconStateInfo> icon_state; //icon: align,flag,scale,pic

    /**
     * One icon overlay: its alignment, a flag, a float scale and the image in pic.
     */
    public class ShowIconStateInfo{

        public int align;

        public int flag;

        public float scale;

        public String pic;

    }

    /**
     * One navigation tab, given as a type string and a display name.
     */
    public class Navs {

       public String type;

       public String name;

    }
}
