/*
 * Serializable, Gson-mapped description of one achievement, with a TapTap ID, a Google Play ID, a
 * step total and a type string. It also holds a locally assigned unified ID, which Gson skips by
 * default.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AchievementItem implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("taptap_achievement_id")
    private String taptapId;
    @SerializedName("google_play_achievement_id")
    private String googleId;
    @SerializedName("total_steps")
    private Integer totalSteps;
    @SerializedName("achievement_type")
    private String type;

    /**
     * transient keeps this field out of Java serialization and, with Gson's default settings, out
     * of JSON, so it must be set again after either kind of deserialization.
     */
    private transient String unifiedId;

    public String getGoogleId() {
        return googleId;
    }

    public String getTaptapId() {
        return taptapId;
    }

    public Integer getTotalSteps() {
        return totalSteps;
    }

    public String getType() {
        return type;
    }

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setTaptapId(String taptapId) {
        this.taptapId = taptapId;
    }

    public void setTotalSteps(Integer totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }
}
