/*
 * Immutable holder that exposes a name and an ID number through IIdentifyParams, returning exactly
 * the values given to the constructor without validation.
 */
package com.galnotra.sdk.compliance.identify.bean;

import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;

public class DomesticIdentifyParams implements IIdentifyParams {

    private final String mName;
    private final String mId;

    public DomesticIdentifyParams(String name, String id) {
        mName = name;
        mId = id;
    }

    @Override
    public String getIdNumber() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }
}
