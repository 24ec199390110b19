/*
 * Carries the inputs of the login-bind page through a Parcel: writeToParcel writes the seven
 * fields in a fixed order, and CREATOR reads them back by position in that same order. Booleans
 * travel as ints and the strings may be null, so any field that is added must be written and read
 * at matching positions.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.os.Parcel
import android.os.Parcelable

data class LoginBindPageArguments(
    val newAccount: Boolean,
    val loginName: String? = null,
    val mashPhone: String? = null,
    val cryptoPhone: String? = null,
    val phoneCanBind: Boolean,
    val skipPhoneVerify: Boolean = false,
    val thirdPartyPhoneToken: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each boolean is written as 1 or 0 and read back as "not 0", so a true value written here
        // comes back as true.
        dest.writeInt(if (newAccount) 1 else 0)
        dest.writeString(loginName)
        dest.writeString(mashPhone)
        dest.writeString(cryptoPhone)
        dest.writeInt(if (phoneCanBind) 1 else 0)
        dest.writeInt(if (skipPhoneVerify) 1 else 0)
        dest.writeString(thirdPartyPhoneToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginBindPageArguments> = object : Parcelable.Creator<LoginBindPageArguments> {
            override fun createFromParcel(parcel: Parcel): LoginBindPageArguments {
                // Values are read purely by position and must follow the write order exactly;
                // swapping two readString calls would put, for example, cryptoPhone into mashPhone
                // without any error. The constructor defaults are not used here, because every
                // field is read explicitly.
                return LoginBindPageArguments(
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<LoginBindPageArguments?> {
                return arrayOfNulls(size)
            }
        }
    }
}
