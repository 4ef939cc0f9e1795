/*
 * One payment part of an order: an int type, the amount, a payment number and a pay code.
 */
package com.minolor.yhsh.bean;

public class OrderPayInfo extends Response {

    private static final long serialVersionUID = -5467285850412726609L;

    /**
     * Ordinals run None 0 to OrderPayTypePoint 5; reordering changes them. The type field is a
     * separate plain int.
     */
    public enum OrderPayType {
        None,
        PayTypeCash,
        OrderPayTypeWeChat,
        OrderPayTypeAlipay,
        OrderPayTypeAccount,
        OrderPayTypePoint
    }

    public int type;

    public int money;

    public int paynumber;

    public String paycode; //pay code

}
