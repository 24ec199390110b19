package sh.lilith.lilithchat.service.network;

import sh.lilith.lilithchat.account.AccountManager;

/** The IM session the chat's server calls go under (the game's session id until a logout clears it). */
public class SessionStore {
    private static final SessionStore INSTANCE = new SessionStore();

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    public String getSession() {
        return AccountManager.getInstance().getImSid();
    }

    public void setSession(String session) {
        AccountManager.getInstance().setImSid(session);
    }
}
