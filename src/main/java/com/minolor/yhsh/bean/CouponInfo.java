package com.minolor.yhsh.bean;

/**
 * A discount coupon. Which of discountmoney or discountpercent applies is set by distype.
 */
public class CouponInfo extends Response {

    public int id;

    public String name;

    public String des;

    public int userid;

    public int customgoods;

    public int moneyfrom; //subject to money

    public int discountmoney; //discount money

    public float discountpercent; //discount percent

    public int distype; //discount type

    /**
     * Kept as int; the unit is not stated.
     */
    public int fromtime; //available from

    public int totime; //available to

    public int stat;

}
