/*
 * A code lookup result: a type string, target url, store id and switch flag, key, id and
 * description.
 */
package com.minolor.yhsh.bean;

public class QrCodeBean extends Response{

    public String type;
    public int swstore;
    public String url;
    public int storeid;
    public String showarg;
    public String key;
    public String id;
    public String descr;
}
