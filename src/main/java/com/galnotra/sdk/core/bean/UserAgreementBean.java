/*
 * Gson target for the user agreement section. Seven URL keys, from term_url to
 * privacy_outline_url, are each read into a private string field, and each getter hands its field
 * back unchanged. Nothing here checks or rewrites a URL, so a key absent from the JSON reaches
 * callers as null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User agreement page settings, part of ParkWayInfo and filled by Gson.
 */
public class UserAgreementBean implements Serializable {

    @SerializedName("term_url")
    private String termUrl;

    @SerializedName("privacy_url")
    private String privacyUrl;

    @SerializedName("user_rule_url")
    private String userRuleUrl;

    /**
     * The JSON key is childsafety_url, with no underscore between the two words.
     */
    @SerializedName("childsafety_url")
    private String childsafetyUrl;

    @SerializedName("personal_info_url")
    private String personalInfoUrl;

    @SerializedName("third_share_info_url")
    private String thirdShareInfoUrl;

    @SerializedName("privacy_outline_url")
    private String privacyOutlineUrl;

    public String getTermUrl() {
        return termUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getUserRuleUrl() {
        return userRuleUrl;
    }

    public String getChildsafetyUrl() {
        return childsafetyUrl;
    }

    public String getPersonalInfoUrl() {
        return personalInfoUrl;
    }

    public String getThirdShareInfoUrl() {
        return thirdShareInfoUrl;
    }

    public String getPrivacyOutlineUrl() {
        return privacyOutlineUrl;
    }
}
