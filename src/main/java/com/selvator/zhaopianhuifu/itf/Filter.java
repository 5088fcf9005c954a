/*
 * A one-method test of whether a value of type T is accepted.
 */
package com.selvator.zhaopianhuifu.itf;

public interface Filter<T> {

    boolean accept(T t);
}
