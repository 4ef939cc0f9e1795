/*
 * A page of coupons. It extends ResultInfo, while the other list classes here extend Response or
 * ListInfo.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class CouponList extends ResultInfo {
    public int pagesize;
    public int cid;

    public int total;

    public int id;

    public String key;

    public List<CouponInfo> values;

    public int pageidx;

    public int count;

    public int orderby;

    public int storeid;
}
