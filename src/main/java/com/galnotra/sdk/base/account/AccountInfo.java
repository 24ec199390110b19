/*
 * Holds one account's data as Gson reads it from JSON, with each field's @SerializedName fixing
 * the snake_case key it maps to. Renaming a Java field leaves the wire format alone, but changing
 * an annotation string changes it. The outer class carries app ids, region, a list of integer
 * binding types and three nested records: identity, account bindings and third-party bindings.
 * Every type is a plain mutable bean with getters, setters and toString and no validation. A key
 * absent from the JSON leaves its field at the Java default: 0, false or null.
 */
package com.galnotra.sdk.base.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInfo {
    @SerializedName("app_id")
    private long appId;

    @SerializedName("app_uid")
    private long appUid;

    @SerializedName("sdk_region")
    private String sdkRegion;

    /**
     * Null, not empty, when the JSON lacks the key; the getter hands back this same list
     * reference, so a caller's edits show up here.
     */
    @SerializedName("binding_types")
    private List<Integer> bindingTypes;

    @SerializedName("identity")
    private Identity identity;

    /**
     * The Java name differs from the JSON key lilith_account_info; only the annotation decides
     * which key is read.
     */
    @SerializedName("lilith_account_info")
    private List<LilithBindings> lilithBindings;

    /**
     * Read from third_party_info; as with the other lists, stays null when the key is missing.
     */
    @SerializedName("third_party_info")
    private List<ThirdBindingsInfo> thirdBindings;

    @Override
    public String toString() {
        // Nested identity and list elements are printed through their own toString overrides
        // below.
        return "AccountInfo{" +
                "appId=" + appId +
                ", appUid=" + appUid +
                ", sdkRegion='" + sdkRegion + '\'' +
                ", bindingTypes=" + bindingTypes +
                ", identity=" + identity +
                ", lilithBindings=" + lilithBindings +
                ", thirdBindings=" + thirdBindings +
                '}';
    }

    public long getAppId() {
        return appId;
    }

    public long getAppUid() {
        return appUid;
    }

    public List<Integer> getBindingTypes() {
        return bindingTypes;
    }

    public Identity getIdentity() {
        return identity;
    }

    public List<LilithBindings> getLilithBindings() {
        return lilithBindings;
    }

    public String getSdkRegion() {
        return sdkRegion;
    }

    public List<ThirdBindingsInfo> getThirdBindings() {
        return thirdBindings;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public void setBindingTypes(List<Integer> bindingTypes) {
        this.bindingTypes = bindingTypes;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setLilithBindings(List<LilithBindings> lilithBindings) {
        this.lilithBindings = lilithBindings;
    }

    public void setSdkRegion(String sdkRegion) {
        this.sdkRegion = sdkRegion;
    }

    public void setThirdBindings(List<ThirdBindingsInfo> thirdBindings) {
        this.thirdBindings = thirdBindings;
    }

    /**
     * Identity flags and masked personal fields, filled from the identity object in the JSON.
     */
    public static class Identity {
        @SerializedName("is_adult")
        private boolean isAdult;

        @SerializedName("is_rn")
        private boolean isRn;

        /**
         * Masked values are stored exactly as received; no masking happens in this class.
         */
        @SerializedName("masked_id_card")
        private String maskIdCard;

        @SerializedName("masked_real_name")
        private String maskRealName;

        @Override
        public String toString() {
            // Prints only the two flags, so the masked id card and real name never appear in log
            // output built from this string.
            return "Identity{" +
                    "isAdult=" + isAdult +
                    ", isRn=" + isRn +
                    '}';
        }

        public boolean getIsAdult() {
            return isAdult;
        }

        public boolean getIsRn() {
            return isRn;
        }

        public String getMaskIdCard() {
            return maskIdCard;
        }

        public String getMaskRealName() {
            return maskRealName;
        }

        public void setIsAdult(boolean isAdult) {
            this.isAdult = isAdult;
        }

        public void setIsRn(boolean isRn) {
            this.isRn = isRn;
        }

        public void setMaskIdCard(String maskIdCard) {
            this.maskIdCard = maskIdCard;
        }

        public void setMaskRealName(String maskRealName) {
            this.maskRealName = maskRealName;
        }
    }

    /**
     * One entry of lilith_account_info: an account string, its numeric id and a binding type.
     */
    public static class LilithBindings {
        @SerializedName("account")
        private String account;

        @SerializedName("lilith_id")
        private long lilithId;

        /**
         * The Java name is type, but the JSON key is bind_type, the same key ThirdBindingsInfo
         * uses.
         */
        @SerializedName("bind_type")
        private int type;

        @Override
        public String toString() {
            return "LilithBindings{" +
                    "account='" + account + '\'' +
                    ", type=" + type +
                    ", lilithId=" + lilithId +
                    '}';
        }

        public String getAccount() {
            return account;
        }

        public long getLilithId() {
            return lilithId;
        }

        public int getType() {
            return type;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setLilithId(long lilithId) {
            this.lilithId = lilithId;
        }

        public void setType(int type) {
            this.type = type;
        }


    }

    /**
     * One third-party binding; apart from the int bind_type, every field is a String.
     */
    public static class ThirdBindingsInfo {
        @SerializedName("bind_type")
        private int type;

        @SerializedName("open_id")
        private String openid;

        @SerializedName("email")
        private String email;

        @SerializedName("name")
        private String name;

        @SerializedName("avatar")
        private String avatar;

        /**
         * Kept as a String rather than a boolean, so callers get the raw text and must compare it
         * themselves; isPrivate below works the same way.
         */
        @SerializedName("email_verified")
        private String emailVerified;

        @SerializedName("phone_mask")
        private String phoneMask;

        @SerializedName("is_private")
        private String isPrivate;

        @Override
        public String toString() {
            // phoneMask is the one field left out of this string.
            return "ThirdBindingsInfo{" +
                    "type=" + type +
                    ", openid='" + openid + '\'' +
                    ", email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", emailVerified='" + emailVerified + '\'' +
                    ", isPrivate='" + isPrivate + '\'' +
                    '}';
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        public String getEmailVerified() {
            return emailVerified;
        }

        public String getIsPrivate() {
            return isPrivate;
        }

        public String getName() {
            return name;
        }

        public String getOpenid() {
            return openid;
        }

        public String getPhoneMask() {
            return phoneMask;
        }

        public int getType() {
            return type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setEmailVerified(String emailVerified) {
            this.emailVerified = emailVerified;
        }

        public void setIsPrivate(String isPrivate) {
            this.isPrivate = isPrivate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setPhoneMask(String phoneMask) {
            this.phoneMask = phoneMask;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
