/*
 * Serializable holder that pairs a User with a numeric platformID and a platformToken string; the
 * constructor sets only the User, and the other two values are filled in later through their
 * setters.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * 封装的基本用户数据
 */
public class UserDetail implements Serializable {
    private static final long serialVersionUID = -8095648782772177676L;

    private User user;//用户基本信息
    private long platformID;//平台分配给开发者的用户唯一ID
    private String platformToken;

    /**
     * platformID stays 0 and platformToken stays null until their setters run, and toString prints
     * them in that state.
     */
    public UserDetail(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "{" +
                "user=" + user +
                ", platformID=" + platformID +
                ", platformToken='" + platformToken + '\'' +
                '}';
    }

    public long getPlatformID() {
        return platformID;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public User getUser() {
        return user;
    }

    public void setPlatformID(long platformID) {
        this.platformID = platformID;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
