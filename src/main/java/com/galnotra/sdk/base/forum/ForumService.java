package com.galnotra.sdk.base.forum;

import com.galnotra.sdk.base.model.RoleInfo;

/**
 * The forum, as registered by its module: the game's role logs in to it.
 */
public interface ForumService {
    void login(RoleInfo roleInfo);
}
