package com.galnotra.sdk.base.model;

/**
 * An error enum: a message and its code.
 */
public interface IEnum {
    String getMsg();

    int getErr();
}
