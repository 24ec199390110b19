/*
 * Keeps the logged-in session for the whole process in one lazily created instance: the current
 * user and its detail, role, VIP info, a login flag and a bundle of string extras. The detail is
 * also written to object storage under "loginResult_detail". It is read back from there when no
 * in-memory copy exists. Setting a non-null user broadcasts that user's bind status to the host
 * package and copies it into shared preferences. Auto-login candidates come from AutoLoginUtil,
 * and logout clears the stored last-login id and the auto-login state before dropping the
 * in-memory user.
 */
package com.galnotra.sdk.account.base.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ObjectSaveUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The type User manager.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Starts as an empty RoleInfo rather than null, but setRoleInfo accepts null, which is why
     * getRoleId checks for it.
     */
    private RoleInfo mRoleInfo = new RoleInfo();
    private User mCurrentUser;
    private UserDetail mCurrentUserDetail;
    private VipInfo mVipInfo;
    private final Bundle mExtra = new Bundle();
    private boolean isLogin = false;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialisation makes that creation happen exactly once, even across threads.
     */
    private static class SingletonHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    /**
     * Get UserManager instance.
     *
     * @return the UserManager instance
     */
    public static UserManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null detail is ignored, so the previous detail stays both in memory and in storage; this
     * method cannot clear it.
     */
    public void setCurrentUserDetail(UserDetail detail) {
        if (detail == null) {
            return;
        }
        mCurrentUserDetail = detail;
        ObjectSaveUtil.saveObject(SDKConfig.INSTANCE.getContext(), "loginResult_detail", detail);
    }

    public void setCurrentUser(User user) {
        // Assigned before the null check, so passing null clears the in-memory user but sends no
        // broadcast and leaves the stored bind flags as they were.
        mCurrentUser = user;
        if (user == null) {
            return;
        }
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        boolean isDomestic = !SDKConfig.INSTANCE.isForeign();
        // 广播当前用户的绑定状态，并保存到本地
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        // setPackage limits delivery to receivers in this app's own package. The extras below
        // dereference user.userInfo, so any non-null user passed in must carry one.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 40);
        intent.putExtra("isGuest", user.isGuest());
        intent.putExtra("isIdentified", user.userInfo.isIdentified());
        // isBindMobile is true when the user's login types include mobile login, both in the
        // broadcast and in the preferences copy.
        intent.putExtra("isBindMobile", user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN));
        intent.putExtra("isDomestic", isDomestic);
        context.sendBroadcast(intent);

        // The same four flags are persisted with apply(), which writes asynchronously, so they can
        // still be read after a restart even though the broadcast is one-shot.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.galnotra.lilithsdk.user_bind_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isGuest", user.isGuest());
        editor.putBoolean("isIdentified", user.userInfo.isIdentified());
        editor.putBoolean("isBindMobile", user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN));
        editor.putBoolean("isDomestic", isDomestic);
        editor.apply();
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public UserDetail getCurrentUserDetail() {
        if (mCurrentUserDetail != null)
            return mCurrentUserDetail;
        // The stored copy is returned without being put back into mCurrentUserDetail, so each call
        // reads storage again until setCurrentUserDetail runs.
        return (UserDetail) ObjectSaveUtil.readObject(SDKConfig.INSTANCE.getContext(), "loginResult_detail");
    }

    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public VipInfo getVipInfo() {
        return mVipInfo != null ? mVipInfo : null;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.mVipInfo = vipInfo;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Put extra.
     *
     * @param key   the key
     * @param value the value
     */
    public void putExtra(String key, String value) {
        // Null or empty keys are dropped silently, while a null value is stored as a null mapping.
        if (!TextUtils.isEmpty(key)) {
            mExtra.putString(key, value);
        }
    }

    /**
     * Get string extra.
     *
     * @param key the key
     * @return the string extra
     */
    public String getStringExtra(String key) {
        // An empty key and an absent key both give null, so callers that need to tell them apart
        // should use containsKey.
        if (!TextUtils.isEmpty(key)) {
            return mExtra.getString(key);
        } else {
            return null;
        }
    }

    public boolean containsKey(String key) {
        return !TextUtils.isEmpty(key) && mExtra.containsKey(key);
    }

    /**
     * Remove key.
     *
     * @param key the key
     */
    public void removeKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            mExtra.remove(key);
        }
    }

    /**
     * Query current user info.
     *
     * @return UserInfo or null
     */
    public UserInfo queryCurrentUserInfo() {
        User user = getCurrentUser();
        if (user == null) {
            return null;
        }
        // Extras are copied over separately after UserInfo.from, so the result holds the base info
        // plus the user's extra data.
        UserInfo userInfo = UserInfo.from(user.userInfo);
        userInfo.putUserExtra(user.userInfo.getUserExtra());
        return userInfo;
    }

    /**
     * Is current user new reg.
     *
     * @return true if user reg server in current login.
     */
    public boolean isCurrentUserNewReg() {
        User user = getCurrentUser();
        if (user == null) {
            return false;
        }
        return user.userInfo.isNewReg();
    }

    /**
     * Returns null when auto-login is turned off. Otherwise the last auto-login record wins if it
     * is present and non-empty, and it becomes a User built from its uid, token, login type and
     * name. If there is no such record, getOldAutoLoginUser is used. Any exception during the
     * lookup also gives null.
     */
    public User getAutoLoginUser() {
        User loginUser = null;
        try {
            if (!AutoLoginUtil.INSTANCE.autoLoginEnabled()) {
                return null;
            }
            AutoLoginUser autoLoginUser = AutoLoginUtil.INSTANCE.getLastAutoLoginUser();
            if (autoLoginUser != null && !autoLoginUser.isEmpty()) {
                loginUser = new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType());
                loginUser.setName(autoLoginUser.getName());
            }
            if (loginUser == null) {
                loginUser = AutoLoginUtil.INSTANCE.getOldAutoLoginUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return loginUser;
    }

    public boolean isAutoLoginSupported() {
        // Runs the full lookup each time, storage reads included, so it is true exactly when
        // getAutoLoginUser would return a user.
        return getAutoLoginUser() != null;
    }

    /**
     * Never returns null. Records that are null or empty are skipped, and the order follows
     * getReversedAutoLoginUsers. On an exception, a warning is logged and the users collected so
     * far are returned.
     */
    public List<User> getCachedLoginUsers() {
        List<User> users = new ArrayList<>();
        try {
            List<AutoLoginUser> autoLoginUsers = AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers();
            for (AutoLoginUser autoLoginUser : autoLoginUsers) {
                if (autoLoginUser != null && !autoLoginUser.isEmpty()) {
                    User user = new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType());
                    user.setName(autoLoginUser.getName());
                    users.add(user);
                }
            }
        } catch (Exception e) {
            LLog.w(TAG, "getCachedLoginUsers error", e);
        }
        return users;
    }

    /**
     * Does nothing if no context is available yet. Only the user and the login flag are reset in
     * memory; detail, role, VIP info and extras keep their values.
     */
    public void logout() {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences lastLogin = context.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
        if (lastLogin != null) {
            lastLogin.edit().remove("last_login_ID").apply();
        }
        AutoLoginUtil.INSTANCE.disableAutoLogin();
        AutoLoginUtil.INSTANCE.deleteAutoLoginUser(AutoLoginUtil.INSTANCE.getLastAutoLoginUser());
        // Passing null only clears mCurrentUser: no broadcast is sent, and the bind flags in
        // preferences stay as last written.
        setCurrentUser(null);
        setLogin(false);
    }

    /**
     * Returns 0 when no role is set or its id is not a valid long. For example, "1024" gives 1024,
     * while "abc", "" or a null id makes Long.parseLong throw, which is printed and turned into 0.
     */
    public long getRoleId() {
        RoleInfo roleInfo = getRoleInfo();
        if (roleInfo != null) {
            try {
                return Long.parseLong(roleInfo.getRoleId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
