/*
 * Holds a list of per-address dispatch price entries in one data field.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class AddrDispatchPriceList {
    public ArrayList<AddrDispatchPriceInfo> data;
}
