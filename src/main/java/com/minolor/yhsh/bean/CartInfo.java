/*
 * A cart keyed by store: each item has a store, a selected flag and its sales lines, and each line
 * has a quantity, its own selected flag and the top-level GoodsInfo bean.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class CartInfo extends Response {
    public String tip;
    public ArrayList<CartItemInfo> data;
    public class CartItemInfo {
        public StoreInfo market;
        public int selected;
        public ArrayList<SalesInfo> sales;
        public class SalesInfo {
            public GoodsInfo goodssale;
            public int num;
            public int selected;
        }
    }
}
