/*
 * One dispatch type and its price, both ints.
 */
package com.minolor.yhsh.bean;

public class DispatchPriceInfo {
    public int dispatchType;
    public int price;
}
