/*
 * Carries no data; its type alone is the signal.
 */
package com.minolor.yhsh.eventbus;

/**
 * 跳转到购物车
 */
public class GoCartEvent {

    public GoCartEvent() {
        super();
    }

}
