/*
 * Parameters of a signed payment request (app, partner and prepay ids, package, nonce, timestamp,
 * sign), all held as strings.
 */
package com.minolor.yhsh.bean;

public class PayInfo extends Response {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
