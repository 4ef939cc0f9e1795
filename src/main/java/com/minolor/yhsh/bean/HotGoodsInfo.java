/*
 * A paged list whose values are plain strings rather than goods records.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class HotGoodsInfo extends Response {
    public int pagesize;
    public int total;
    public List<String> values;
    public int count;
    public int id;
    public int pageidx;
    public int storeid;
    public int orderby;
}
