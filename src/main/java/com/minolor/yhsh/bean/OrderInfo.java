/*
 * One order: ids and number, an int status, payment flags and totals, points, dispatch type,
 * times, discounts, shop, payments, lines and delivery address.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class OrderInfo extends Response {

    /**
     * Ordinals follow declaration order, None 0 through WaitPickup 8, so inserting or reordering
     * constants changes any value taken from an ordinal. The stat field itself is a plain int.
     */
    public enum OrderStat {
        None,

        WaitPay,

        WaitConfirm,

        WaitSend,       //not send

        InSend,

        Finish,

        Cancel,

        Closed,

        WaitPickup
    }

    public int id;

    public String orderno;

    public int userid;

    public int stat;

    public int payfinish;

    public int payonline;

    public int total;

    public int postage;

    public String mark;

    public int paytotal;

    public int paypostage;

    public int maxpoint;

    public int dispatchtype;

    public int maxmoney;      //max money

    public long createtime;

    public PointRateInfo pointRate;  //point rate

    public long closetime;

    /**
     * A raw list of lists, so its element types are not checked when read.
     */
    public List<List> discount;

    public StoreInfo shop;

    public List<OrderPayInfo> pay;

    public List<OrderGoodsInfo> goodslist;

    /**
     * Reuses the static AddrList.AddrInfo as the delivery address.
     */
    public AddrList.AddrInfo addr;

}
