/*
 * Carries the result of the bind flow (the app uid, token and login type) through a Parcel.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.galnotra.sdk.account.ui.bind

import android.os.Parcel
import android.os.Parcelable
import com.galnotra.sdk.common.constant.LoginType

/**
 * 完成 BindUI UI流程后的返回结果
 */
class BindResult(val appUid: Long,
                 val appToken: String,
                 val type: LoginType): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(appUid)
        dest.writeString(appToken)
        // The login type is written by its enum name and restored with valueOf, so a name that
        // LoginType does not contain makes createFromParcel throw.
        dest.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<BindResult> {
        override fun createFromParcel(parcel: Parcel): BindResult {
            return BindResult(
                parcel.readLong(),
                parcel.readString()!!,
                LoginType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<BindResult?> {
            return arrayOfNulls(size)
        }
    }

}
