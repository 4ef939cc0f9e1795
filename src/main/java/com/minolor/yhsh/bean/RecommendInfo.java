/*
 * One block of a recommendation layout: sizes, margins, paddings, separators, column count, text
 * and target. items nests more RecommendInfo, forming a tree, and storeid is a String here.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class RecommendInfo extends Response {

    public int autoplay;

    public int cart;

    public String cover;

    public float height;

    public String id;

    public float marginbottom;

    public String url;

    public float marginleft;

    public float paddingtop;

    public String type;

    public int sepline;

    public float margintop;

    public float marginright;

    public float sephz;

    public float sepvt;

    public float paddingright;

    public String submark;

    public String subtitle;

    public String title;

    public String showarg;

    public String price;

    public float width;

    public int colnum;

    public float paddingleft;

    public String key;

    public String name;

    public String mark;

    public float paddingbottom;

    public String storeid;

    public List<RecommendInfo> items;

}
