/*
 * Gson-mapped account settings: the email suffix list kept as one raw string, and a login/register
 * limit type that stays 0 when its key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountSettingBean implements Serializable {
    @SerializedName("email_suffix_list")
    private String emailSuffixList;
    @SerializedName("login_register_limit_type")
    public int loginRegisterType;

    public String getEmailSuffixList() {
        return emailSuffixList;
    }

    public int getLoginRegisterType() {
        return loginRegisterType;
    }

    public void setEmailSuffixList(String emailSuffixList) {
        this.emailSuffixList = emailSuffixList;
    }

    public void setLoginRegisterType(int loginRegisterType) {
        this.loginRegisterType = loginRegisterType;
    }
}
