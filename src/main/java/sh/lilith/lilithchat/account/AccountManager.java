package sh.lilith.lilithchat.account;

import sh.lilith.lilithchat.pojo.UserInfo;

/** The chat's logged-in user and the IM session id the native core gave it. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private volatile UserInfo currentUser;
    private volatile String imSid;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /** Makes uid the current user (a new profile when the uid changes). */
    public synchronized void setUid(long uid) {
        if (currentUser == null || currentUser.uid != uid) {
            UserInfo user = new UserInfo();
            user.uid = uid;
            user.id = uid;
            currentUser = user;
        }
    }


    public String getImSid() {
        return imSid;
    }

    public void setImSid(String imSid) {
        this.imSid = imSid;
    }

    public synchronized void clear() {
        currentUser = null;
        imSid = null;
    }
}
