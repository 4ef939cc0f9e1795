/*
 * A page of orders: the ListInfo paging fields plus the OrderInfo values.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class OrderList extends ListInfo {

    private static final long serialVersionUID = -1574095259881814133L;

    public List<OrderInfo> values;

}
