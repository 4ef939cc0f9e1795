/*
 * Arguments for placing an order: address id or contact fields, dispatch type, discount ids as one
 * string, remark, temp id and whether it comes from the cart.
 */
package com.minolor.yhsh.bean;

public class OrderArgInfo extends Response {

    public String discountids;

    public int addrid;

    public int dispatchType;

    public String prepay;

    public String remark;

    public int tempid;

    public int fromcart;

    public String name;

    public String mdn;

    public String addrdes;

    public int payonline;

}
