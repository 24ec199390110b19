/*
 * Maps a chat user and server environment to a database file and switches ActiveAndroid to it. The
 * DAOs that check Cache.isInitialized skip their writes until the first open, and their reads come
 * back empty or null.
 */
package sh.lilith.lilithchat.common.db;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.Arrays;
import java.util.List;

import sh.lilith.lilithchat.pojo.ChatImage;
import sh.lilith.lilithchat.pojo.ChatMessageExt;
import sh.lilith.lilithchat.pojo.ChatMessageTableInfo;
import sh.lilith.lilithchat.pojo.ConversationMessage;
import sh.lilith.lilithchat.pojo.GroupMemberInfo;
import sh.lilith.lilithchat.pojo.NewFriendReq;
import sh.lilith.lilithchat.pojo.NewFriendReqToOthers;
import sh.lilith.lilithchat.pojo.ShareMessage;
import sh.lilith.lilithchat.pojo.UnreadCount;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.sdk.logger.LogItem;

/** Each chat user has a database of their own, per server environment. */
public class UserDatabase {
    /**
     * The model classes handed to ActiveAndroid on every open, so each user's database is
     * initialized with the same eleven.
     */
    private static final List<Class<? extends Model>> MODELS = Arrays.<Class<? extends Model>>asList(
            ChatMessageTableInfo.class, ChatImage.class, ConversationMessage.class, GroupMemberInfo.class,
            ShareMessage.class, UnreadCount.class, UserBasicInfo.class, LogItem.class,
            ChatMessageExt.class, NewFriendReq.class, NewFriendReqToOthers.class);

    public static String databaseName(long uid, String serverEnvId) {
        // Example: uid 42 in environment "prod" gives lilithchat_prod_42.db, one file per user and
        // environment.
        return "lilithchat_" + serverEnvId + "_" + uid + ".db";
    }

    /** Opens (creating when new) the database of the user, closing the one open before. */
    public static synchronized void open(Context context, long uid, String serverEnvId) {
        // Runs under the class lock, so two opens cannot interleave their initialize and reload
        // steps.
        ActiveAndroid.initialize(context, databaseName(uid, serverEnvId), MODELS);
        // Clears the in-memory user cache after the switch; without it getUserInfo would keep
        // returning users read from the previous database.
        UserBasicInfoDAO.getInstance().reload();
    }
}
