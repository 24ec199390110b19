package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Weibo super group a share goes to; it travels to the share activity as a Parcelable.
 */
public class WBSuperGroupObject implements Parcelable {
    /** Super group name. */
    public String sgName;
    /** Section name inside the super group. */
    public String secName;
    /** Extra parameters of the super group share. */
    public String sgExtParam;

    public WBSuperGroupObject() {
    }

    protected WBSuperGroupObject(Parcel in) {
        sgName = in.readString();
        secName = in.readString();
        sgExtParam = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sgName);
        dest.writeString(secName);
        dest.writeString(sgExtParam);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WBSuperGroupObject> CREATOR = new Creator<WBSuperGroupObject>() {
        @Override
        public WBSuperGroupObject createFromParcel(Parcel in) {
            return new WBSuperGroupObject(in);
        }

        @Override
        public WBSuperGroupObject[] newArray(int size) {
            return new WBSuperGroupObject[size];
        }
    };
}
