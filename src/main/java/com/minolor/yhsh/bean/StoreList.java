/*
 * A page of stores with counts, sort order, search key and lastid for paging.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class StoreList extends Response {

    public int type;

    public int pagesize;

    public String key;

    public int pagecount;

    public int itemcount;

    public int iid;

    public int orderby;

    public List<StoreInfo> values;

    public int lastid;

}
