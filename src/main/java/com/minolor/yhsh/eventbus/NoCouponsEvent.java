/*
 * Has no fields; the instance itself is the message.
 */
package com.minolor.yhsh.eventbus;

/**
 * 表示不适用优惠券
 */
public class NoCouponsEvent {

    public NoCouponsEvent() {
        super();
    }

}
