package com.kk.yingyu100k.utils;

/** An out-parameter: the callee puts its result into value. */
public class ResponseHolder<T> {
    public T value;

    public ResponseHolder(T initial) {
        value = initial;
    }
}
