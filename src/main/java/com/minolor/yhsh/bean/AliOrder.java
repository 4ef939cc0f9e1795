/*
 * Payment order parameters: partner, seller, trade number, amount, notify URL and related fields,
 * all held as Strings, amount included.
 */
package com.minolor.yhsh.bean;

public class AliOrder extends Response {
    public String service;
    public String inputCharset;
    public String tradeNO;
    public String amount;
    public String showUrl;
    public String productName;
    public String partner;
    public String seller;
    public String appID;
    public String paymentType;
    public String productDescription;
    public String notifyURL;
    public String itBPay;
    public String rsaDate;
}
