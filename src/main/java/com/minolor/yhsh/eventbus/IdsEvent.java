/*
 * Carries one ids string, set through the public field.
 */
package com.minolor.yhsh.eventbus;

/**
 * 商品优惠活动列表
 */
public class IdsEvent {
    public String ids;

    public IdsEvent() {
        super();
    }

}
