/*
 * A store's details: location, phone, description, opening and closing times as strings, images,
 * distance and an int selectable flag.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class StoreInfo extends Response {

    public int id;

    public String name;

    public String logo;

    public String addr;

    public double lng;

    public double lat;

    public String tel;

    public String des;

    public String opentime;

    public String closetime;

    public List<String> imgs;

    public int distance;

    public int selectable;

}
