// Stand-in for com.aliyun.sls.android.producer.LogProducerConfig of the Aliyun SLS Android log
// producer (not served): where a LogProducerClient sends (endpoint, project, logstore), with what
// credentials, and how it batches. The persistence settings are kept but not used: this stand-in
// holds unsent logs in memory only.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    private volatile String endpoint;
    private volatile String project;
    private volatile String logstore;
    private volatile String accessKeyId;
    private volatile String accessKeySecret;
    private volatile String securityToken;
    private volatile String topic = "";
    private final Map<String, String> tags = new LinkedHashMap<>();
    private int connectTimeoutSec = 10;
    private int sendTimeoutSec = 15;
    private int packetLogBytes = 1024 * 1024;
    private int packetLogCount = 1024;
    private int packetTimeout = 3000;
    private int maxBufferLimit = 64 * 1024 * 1024;
    private int sendThreadCount = 1;
    private int persistent;
    private String persistentFilePath;
    private int persistentForceFlush;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;
    private int dropDelayLog = 1;
    private int dropUnauthorizedLog;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) {
        this(endpoint, project, logstore, accessKeyId, accessKeySecret, securityToken);
    }

    public LogProducerConfig(String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public LogProducerConfig(String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret) {
        this(endpoint, project, logstore, accessKeyId, accessKeySecret, null);
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public synchronized void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setConnectTimeoutSec(int sec) {
        this.connectTimeoutSec = sec;
    }

    public void setSendTimeoutSec(int sec) {
        this.sendTimeoutSec = sec;
    }

    public void setPacketLogBytes(int bytes) {
        this.packetLogBytes = bytes;
    }

    public void setPacketLogCount(int count) {
        this.packetLogCount = count;
    }

    public void setPacketTimeout(int millis) {
        this.packetTimeout = millis;
    }

    public void setMaxBufferLimit(int bytes) {
        this.maxBufferLimit = bytes;
    }

    public void setSendThreadCount(int count) {
        this.sendThreadCount = count;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String path) {
        this.persistentFilePath = path;
    }

    public void setPersistentForceFlush(int flush) {
        this.persistentForceFlush = flush;
    }

    public void setPersistentMaxFileCount(int count) {
        this.persistentMaxFileCount = count;
    }

    public void setPersistentMaxFileSize(int size) {
        this.persistentMaxFileSize = size;
    }

    public void setPersistentMaxLogCount(int count) {
        this.persistentMaxLogCount = count;
    }

    public void setDropDelayLog(int drop) {
        this.dropDelayLog = drop;
    }

    public void setDropUnauthorizedLog(int drop) {
        this.dropUnauthorizedLog = drop;
    }

    String getEndpoint() {
        return endpoint;
    }

    String getProject() {
        return project;
    }

    String getLogstore() {
        return logstore;
    }

    String getTopic() {
        return topic;
    }

    synchronized Map<String, String> getTags() {
        return new LinkedHashMap<>(tags);
    }

    synchronized String[] getCredentials() {
        return new String[] {accessKeyId, accessKeySecret, securityToken};
    }

    int getConnectTimeoutSec() {
        return connectTimeoutSec;
    }

    int getSendTimeoutSec() {
        return sendTimeoutSec;
    }

    int getPacketLogBytes() {
        return packetLogBytes;
    }

    int getPacketLogCount() {
        return packetLogCount;
    }

    int getPacketTimeout() {
        return packetTimeout;
    }

    int getMaxBufferLimit() {
        return maxBufferLimit;
    }

    boolean isDropUnauthorizedLog() {
        return dropUnauthorizedLog != 0;
    }
}
