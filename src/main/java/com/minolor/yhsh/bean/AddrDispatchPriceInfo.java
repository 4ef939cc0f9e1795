/*
 * Pairs an address id with a list of dispatch types and their prices.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class AddrDispatchPriceInfo {
    public int addrid;
    public ArrayList<DispatchPriceInfo> dispatchs;
}
