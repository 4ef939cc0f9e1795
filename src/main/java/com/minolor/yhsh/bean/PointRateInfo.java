package com.minolor.yhsh.bean;

/**
 * Rate between points and money, kept as two ints.
 */
public class PointRateInfo {

    public int point;

    public int money;

}
