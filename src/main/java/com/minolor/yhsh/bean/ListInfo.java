/*
 * Shared paging fields (page size and index, totals, sort, store, lastid); OrderList extends it.
 */
package com.minolor.yhsh.bean;

public class ListInfo extends Response {
    public int type;

    public int pagesize;

    public int cid;

    public int total;

    public int id;

    public String key;

    public int pageidx;

    public int count;

    public int orderby;

    public int storeid;

    public int lastid;
}
