/*
 * A Parcelable record of a QR-code login outcome. The Parcel constructor reads fields in the same
 * order writeToParcel writes them.
 */
package com.galnotra.sdk.account.ui.login

import android.os.Parcel
import android.os.Parcelable

data class QRCodeResult(
    val deviceToken: String,
    val appId: Long,
    val appUid: Long,
    val rememberToken: Boolean,
) : Parcelable {
    /**
     * A null token read from the parcel becomes an empty string, and any nonzero flag byte maps to
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceToken)
        parcel.writeLong(appId)
        parcel.writeLong(appUid)
        // The boolean is stored as one byte: 1 for true, 0 for false.
        parcel.writeByte(if (rememberToken) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QRCodeResult> {
        override fun createFromParcel(parcel: Parcel): QRCodeResult {
            return QRCodeResult(parcel)
        }

        override fun newArray(size: Int): Array<QRCodeResult?> {
            return arrayOfNulls(size)
        }
    }


}
