/*
 * Collects a host and two environment ids and renders them as a query-style string in toString.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import java.io.Serializable;

public class EnvInfo implements Serializable {
    private static final long serialVersionUID = 7142387225042156886L;
    private String host;
    private String forumEnvId;
    private String imEnvId;     // 拼接为参数：im_env

    public void setForumEnvId(String forumEnvId) {
        this.forumEnvId = forumEnvId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setImEnvId(String imEnvId) {
        this.imEnvId = imEnvId;
    }

    /**
     * Each part is added only when non-empty, in the order host, im_env, forum_env. For example
     * host "h", imEnvId "1" and forumEnvId "2" give "h?&im_env=1&forum_env=2", and with no host
     * the text starts with "&im_env=".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(host)) {
            sb.append(host).append("?");
        }
        if(!TextUtils.isEmpty(imEnvId)) {
            sb.append("&im_env=").append(imEnvId);
        }
        if(!TextUtils.isEmpty(forumEnvId)) {
            sb.append("&forum_env=").append(forumEnvId);
        }
        return sb.toString();
    }
}
