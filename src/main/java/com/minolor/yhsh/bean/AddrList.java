/*
 * A page of saved addresses: the paging counters, the sort and store fields, and the AddrInfo
 * entries in values.
 */
package com.minolor.yhsh.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AddrList extends Response {
    public int pagesize;
    public int cid;
    public int id;
    public int total;
    public int pageidx;
    public int count;
    public ArrayList<AddrInfo> values;
    public int orderby;
    public int storeid;

    /**
     * Static and Serializable, so it can be created without an AddrList and passed wherever
     * Serializable is required; OrderInfo.addr reuses it.
     */
    public static class AddrInfo extends Response implements Serializable {
        public String name;
        public String mdn;
        public double lat;
        public double lng;
        public int cityid;
        public String city;
        public String district;
        public String addrdes;
        public String mdn2;
        public String mark;
        public int id;
        public String addrmap;
        public int userid;
    }
}
