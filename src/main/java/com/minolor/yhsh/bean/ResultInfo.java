package com.minolor.yhsh.bean;

import java.io.Serializable;

/**
 * Base of CouponList.
 */
public class ResultInfo implements Serializable {
}
