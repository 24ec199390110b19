/*
 * Holds the profile of a social account bound to the user: avatar, name, email and a bind type
 * code. All four are set in one constructor and can be changed through setters.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class ThirdSocialUserInfo implements Serializable {
    private static final long serialVersionUID = 1750074521453091240L;

    private String avatar;      // 用户头像
    private String name;        // 用户名称
    private String email;       // 绑定邮箱
    private int bind_type;      // 绑定类型

    /**
     * There is no no-argument constructor, so every instance is created with all four values; any
     * of the strings may be null.
     */
    public ThirdSocialUserInfo(String avatar, String name, String email, int bind_type) {
        this.avatar = avatar;
        this.name = name;
        this.email = email;
        this.bind_type = bind_type;
    }

    /**
     * Produces a single-line dump with each string quoted; null values print as 'null'.
     */
    @Override
    public String toString() {
        return "ThirdSocialUserInfo{" +
                "avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", bind_type=" + bind_type +
                '}';
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBind_type() {
        return bind_type;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBind_type(int bind_type) {
        this.bind_type = bind_type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }
}
