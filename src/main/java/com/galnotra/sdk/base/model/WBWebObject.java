/*
 * Holds five strings (title, description, image path, action URL and default text) and lets them
 * pass through an Android Parcel. The Parcel constructor reads the strings in the same order that
 * writeToParcel writes them. CREATOR is the hook the framework uses to rebuild instances from a
 * Parcel, either as single objects or as arrays.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WBWebObject implements Parcelable {

    /**
     * Reads the strings back in exactly the order writeToParcel writes them. Reordering either
     * method shifts every later field into the wrong slot, for example the title would then hold
     * the description.
     */
    protected WBWebObject(Parcel in) {
        title = in.readString();
        description = in.readString();
        describeImagePath = in.readString();
        actionUrl = in.readString();
        defaultText = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescribeImagePath() {
        return describeImagePath;
    }

    public void setDescribeImagePath(String describeImagePath) {
        this.describeImagePath = describeImagePath;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * These fields are package-private, so code in the same package can read or assign them
     * directly without the accessors.
     */
    String title;
    String description;
    String describeImagePath;
    String actionUrl;
    String defaultText;

    public WBWebObject(String title, String description, String describeImagePath, String actionUrl, String defaultText) {
        this.title = title;
        this.description = description;
        this.describeImagePath = describeImagePath;
        this.actionUrl = actionUrl;
        this.defaultText = defaultText;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(describeImagePath);
        dest.writeString(actionUrl);
        dest.writeString(defaultText);
    }

    /**
     * Parcelable needs a static CREATOR field. createFromParcel delegates to the protected Parcel
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<WBWebObject> CREATOR = new Creator<WBWebObject>() {
        @Override
        public WBWebObject createFromParcel(Parcel in) {
            return new WBWebObject(in);
        }

        @Override
        public WBWebObject[] newArray(int size) {
            return new WBWebObject[size];
        }
    };
}
