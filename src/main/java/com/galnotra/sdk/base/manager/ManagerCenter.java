/*
 * Builds managers by reflection from an integer type and starts their lifecycle. initManagers
 * stores the SDK context, then asks the base center for every type from 0 to MANAGER_END and calls
 * onCreate on each manager it gets back. createComponent hands that stored context to each manager
 * it builds, so the context must be set before the loop. getPayManagers runs the same lookup over
 * the pay types only and returns a new list of the non-null results.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * manager 之间有交叉依赖的时候
 * strategy 之间通过manager进行交互
 *
 */
public class ManagerCenter extends ComponentCenter<BaseManager> {

    private static final String TAG = "ManagerCenter";

    private static final int MANAGER_START = 0;
    public static final int GOOGLE_PAY_MANAGER = 0;
    public static final int FACEBOOK_LOGIN_MANAGER = 1;
    public static final int GOOGLE_PLAY_GAMES_MANAGER = 2;


    /**
     * Included in the initManagers loop but matched by no case in createComponent, so
     * createComponent returns null for it.
     */
    public static final int MANAGER_END = 3;

    private static final int[] PAY_MANAGER_TYPES = {
            GOOGLE_PAY_MANAGER
    };

    private static final ManagerCenter INSTANCE = new ManagerCenter();
    private SDKContext mSDKContext;


    public void initManagers(SDKContext ctx) {
        mSDKContext = ctx;

        // The bound is inclusive, so types 0 through 3 are requested, and any type without a
        // manager is skipped.
        for (int i = MANAGER_START; i <= MANAGER_END; i++) {
            BaseManager manager = getComponent(i);
            if (manager != null) {
                manager.onCreate();
            }
        }
    }

    public List<BaseManager> getPayManagers() {
        List<BaseManager> payManagers = new ArrayList<>();
        if (PAY_MANAGER_TYPES != null) {
            for (int t : PAY_MANAGER_TYPES) {
                BaseManager m = getComponent(t);
                if (m != null) {
                    payManagers.add(m);
                }
            }
        }
        return payManagers;
    }

    @Override
    protected BaseManager createComponent(int componentType) {
        BaseManager manager = null;
        try {
            // Classes are loaded by name, so a manager whose class is absent from the build throws
            // here; any exception, including a failed cast, is logged and null is returned,
            // leaving no manager for that type.
            switch (componentType) {
                case GOOGLE_PAY_MANAGER: {
                    Class<?> clazz = Class.forName("com.galnotra.sdk.base.strategy.pay.google.GooglePayManager");
                    manager = (BaseManager) clazz.newInstance();
                    break;
                }
                case FACEBOOK_LOGIN_MANAGER: {
                    Class<?> clazz = Class.forName("com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager");
                    manager = (BaseManager) clazz.newInstance();
                    break;
                }
                case GOOGLE_PLAY_GAMES_MANAGER: {
                    Class<?> clazz = Class.forName("com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginManager");
                    manager = (BaseManager) clazz.newInstance();
                    break;
                }
            }
            // Only a built manager gets the context; a type with no case leaves manager null.
            if (manager != null) {
                manager.setSDKContext(mSDKContext);
            }
        } catch (Exception e) {
            LLog.w(TAG, "createComponent fail " + e.getMessage());
        }
        return manager;
    }


    public static ManagerCenter getInstance() {
        return INSTANCE;
    }
}
