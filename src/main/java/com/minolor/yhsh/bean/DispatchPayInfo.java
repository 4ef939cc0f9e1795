/*
 * One dispatch type with the names of the payment channels allowed for it.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class DispatchPayInfo {
    public int dispatchType;
    public ArrayList<String> payChannels;
}
