/*
 * Base for managers that follow the lifecycle interface; ManagerCenter sets the shared SDK context
 * right after building each one, and invoke returns null unless a subclass overrides it.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.context.SDKContext;

public abstract class BaseManager implements LifeCycleInterface {

    protected SDKContext mSDKContext;

    public void setSDKContext(SDKContext ctx) {
        mSDKContext = ctx;
    }


    /*在一些场合可能会有特化处理*/
    public Object invoke(String event, Object... params) {
        return null;
    }
}
