package sh.lilith.lilithchat.im.storage;

import android.content.Context;

/** A storage that holds the messages of one user. */
public interface IChatMessageSessionStorage {
    void init(Context context, long userId);
}
