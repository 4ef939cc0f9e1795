/*
 * One order line: quantity, per-item and total pay amounts, and the goods record.
 */
package com.minolor.yhsh.bean;

public class OrderGoodsInfo extends Response {

    private static final long serialVersionUID = -7490318368156003742L;

    public int paytotal;

    public int payprice;

    public int num;

    public GoodsInfo goods; //goods info

}
