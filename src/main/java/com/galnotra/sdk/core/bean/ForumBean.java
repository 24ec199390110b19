package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Forum settings, part of ParkWayInfo and filled by Gson.
 */
public class ForumBean implements Serializable {

    @SerializedName("forum_envid")
    private String forumEnvid;

    public String getForumEnvid() {
        return forumEnvid;
    }
}
