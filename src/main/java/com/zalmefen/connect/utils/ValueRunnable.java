/*
 * Runnable base that carries one object, set once at construction, for subclasses.
 */
package com.zalmefen.connect.utils;

public abstract class ValueRunnable implements Runnable {

    protected final Object target;

    protected ValueRunnable(final Object target) {
        this.target = target;
    }


}
