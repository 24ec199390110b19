/*
 * Serializable holder for the settings used to send logs: access key pair, security token,
 * expiration, endpoints, and project and logstore names for several destinations. Every field
 * starts as "", so a getter returns "" until a setter changes it. The JSON keys Gson reads are the
 * field names exactly: the three ipa fields state this through @SerializedName, and the others
 * rely on Gson using field names unchanged by default.
 */
package com.galnotra.sdk.sls;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SLSCallbackInfo implements Serializable {

    /**
     * Being static, it is neither part of the serialized form nor a field that Gson reads or
     * writes.
     */
    private static SLSCallbackInfo instance;

    /**
     * The getter is camel-case, getAccessKeyId, while the setter keeps the snake-case name
     * setAccess_key_id.
     */
    private String access_key_id = "";

    private String access_key_secret = "";

    private String endpoint = "";

    private String expedite_endpoint = "";

    private String logstore = "";

    private String project = "";

    private String project_game = "";
    private String logstore_game = "";

    /**
     * The getter is getSecurityToken but the setter is setSecurity_token, so a search by one name
     * will not find the other.
     */
    private String security_token = "";

    /**
     * Kept as text, so callers must parse it themselves; "" means no value was set.
     */
    private String expiration_seconds = "";

    private String dgc_log_store_name = "";

    private String dgc_project_name = "";

    private String sdk_error_logstore = "";

    /**
     * The annotation matches the field name, so renaming the Java field still keeps the JSON key
     * ipa_project; renaming a field without the annotation changes the key Gson matches.
     */
    @SerializedName("ipa_project")
    private String ipa_project = "";

    @SerializedName("ipa_endpoint")
    private String ipa_endpoint = "";

    @SerializedName("ipa_secret_key")
    private String ipa_secret_key = "";

    /**
     * Lists the fields, some read directly and some through getters; project_game and
     * logstore_game are not included.
     */
    @Override
    public String toString() {
        return "SLSCallbackInfo{" +
               "access_key_id='" + access_key_id + '\'' +
               ", access_key_secret='" + access_key_secret + '\'' +
               ", endpoint='" + endpoint + '\'' +
               ", expedite_endpoint='" + expedite_endpoint + '\'' +
               ", logstore='" + getLogstore() + '\'' +
               ", project='" + getProject() + '\'' +
               ", security_token='" + security_token + '\'' +
               ", expiration_seconds='" + expiration_seconds + '\'' +
               ", dgc_log_store_name='" + getDgc_log_store_name() + '\'' +
               ", dgc_project_name='" + getDgc_project_name() + '\'' +
               ", sdk_error_logstore='" + getSdk_error_logstore() + '\'' +
               ",ipa_project='" + ipa_project + '\'' +
               ",ipa_endpoint='" + ipa_endpoint + '\'' +
               ",ipa_secret_key='" + ipa_secret_key + '\'' +
               '}';
    }

    public String getAccessKeyId() {
        return access_key_id;
    }

    public String getAccessKeySecret() {
        return access_key_secret;
    }


    public String getDgc_log_store_name() {
        return dgc_log_store_name;
    }

    public String getDgc_project_name() {
        return dgc_project_name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpedite_endpoint() {
        return expedite_endpoint;
    }

    public String getExpiration_seconds() {
        return expiration_seconds;
    }

    public String getIpa_endpoint() {
        return ipa_endpoint;
    }

    public String getIpa_project() {
        return ipa_project;
    }

    public String getIpa_secret_key() {
        return ipa_secret_key;
    }

    public String getLogstore() {
        return logstore;
    }

    public String getLogstore_game() {
        return logstore_game;
    }

    public String getProject() {
        return project;
    }

    public String getProject_game() {
        return project_game;
    }

    public String getSdk_error_logstore() {
        return sdk_error_logstore;
    }

    public String getSecurityToken() {
        return security_token;
    }

    /**
     * Setters store any value they are given, including null, which replaces the "" default.
     */
    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public void setAccess_key_secret(String access_key_secret) {
        this.access_key_secret = access_key_secret;
    }

    public void setDgc_log_store_name(String dgc_log_store_name) {
        this.dgc_log_store_name = dgc_log_store_name;
    }

    public void setDgc_project_name(String dgc_project_name) {
        this.dgc_project_name = dgc_project_name;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpedite_endpoint(String expedite_endpoint) {
        this.expedite_endpoint = expedite_endpoint;
    }

    public void setExpiration_seconds(String expiration_seconds) {
        this.expiration_seconds = expiration_seconds;
    }

    public void setIpa_endpoint(String ipa_endpoint) {
        this.ipa_endpoint = ipa_endpoint;
    }

    public void setIpa_project(String ipa_project) {
        this.ipa_project = ipa_project;
    }

    public void setIpa_secret_key(String ipa_secret_key) {
        this.ipa_secret_key = ipa_secret_key;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void setLogstore_game(String logstore_game) {
        this.logstore_game = logstore_game;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setProject_game(String project_game) {
        this.project_game = project_game;
    }

    public void setSdk_error_logstore(String sdk_error_logstore) {
        this.sdk_error_logstore = sdk_error_logstore;
    }

    public void setSecurity_token(String security_token) {
        this.security_token = security_token;
    }
}
