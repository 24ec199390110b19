/*
 * Gson-mapped pair of app and game IDs, both kept as strings. toString prints both in quotes, e.g.
 * AppInfoBean{appId='1', gameId='2'}.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppInfoBean implements Serializable {

    @SerializedName("app_id")
    private String appId;
    @SerializedName("game_id")
    private String gameId;

    @Override public String toString() {
        return "AppInfoBean{" +
                "appId='" + appId + '\'' +
                ", gameId='" + gameId + '\'' +
                '}';
    }

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
