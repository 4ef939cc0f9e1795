/*
 * A page of goods: paging and item counts, lastid and search fields, the GoodsInfo entries and the
 * GoodsShowArgInfo that controls how the page is shown.
 */
package com.minolor.yhsh.bean;

import com.minolor.yhsh.R;

import java.util.ArrayList;

public class GoodsList extends Response{

    public int itemcount;

    public int type;

    public int pagesize;

    public int cid;
    public R.id nextPageParam;

    public int id;

    public int pagecount;

    public String key;

    public int storeid;

    public int orderby;

    public ArrayList<GoodsInfo> values;

    public GoodsShowArgInfo showarg;

    public int lastid;
    public int search;
}
