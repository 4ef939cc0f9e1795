/*
 * The rate between points and money, as two ints; it implements Serializable itself.
 */
package com.minolor.yhsh.bean;

public class PointRateInfo implements java.io.Serializable {

    public int point;

    public int money;

}
