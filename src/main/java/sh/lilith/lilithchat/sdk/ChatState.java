package sh.lilith.lilithchat.sdk;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.pojo.UserInfo;

/** Whether the chat can show its UI: a user is logged in to it. */
public class ChatState {
    private static final ChatState INSTANCE = new ChatState();

    public static ChatState getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        return user != null && user.uid > 0;
    }
}
