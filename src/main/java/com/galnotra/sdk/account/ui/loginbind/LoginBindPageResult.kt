/*
 * Returns the login-bind page's outcome, an app uid, an app token and the login type, through a
 * Parcel. The fields are written and read in the same order, with the enum stored by its constant
 * name and restored with valueOf.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.os.Parcel
import android.os.Parcelable
import com.galnotra.sdk.common.constant.LoginType

class LoginBindPageResult(
    val appUid: Long,
    val appToken: String,
    val type: LoginType
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(appUid)
        dest.writeString(appToken)
        // The enum is written as its name, so the value read back does not depend on ordinal
        // order.
        dest.writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginBindPageResult> =
            object : Parcelable.Creator<LoginBindPageResult> {
                override fun createFromParcel(parcel: Parcel): LoginBindPageResult {
                    return LoginBindPageResult(
                        parcel.readLong(),
                        parcel.readString()!!,
                        LoginType.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<LoginBindPageResult?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
