/*
 * Carries the optional presets a ride creation screen starts from, each defaulting to null. It
 * implements Parcelable by hand: strings are written directly and the Setting values as
 * Serializable, and createFromParcel reads them back in the same order.
 */
package com.dormeria.feature.ride.creation

import android.os.Parcel
import android.os.Parcelable

import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.creation.Setting


data class StartData(
    val productId: String? = null,
    val origin: Setting<Point>? = null,
    val destination: Setting<Point>? = null,
    val bookingTime: Setting<BookingTime>? = null,
    val rideId: String? = null,
    val solutionId: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The field order here must match createFromParcel exactly, because a parcel is read back by
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeSerializable(origin)
        parcel.writeSerializable(destination)
        parcel.writeSerializable(bookingTime)
        parcel.writeString(rideId)
        parcel.writeString(solutionId)
    }

    /**
     * Needed because readSerializable returns a plain Serializable, and the generic Setting casts
     * cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    companion object CREATOR : Parcelable.Creator<StartData> {
        override fun createFromParcel(parcel: Parcel) = StartData(
            productId = parcel.readString(),
            origin = parcel.readSerializable() as Setting<Point>?,
            destination = parcel.readSerializable() as Setting<Point>?,
            bookingTime = parcel.readSerializable() as Setting<BookingTime>?,
            rideId = parcel.readString(),
            solutionId = parcel.readString()
        )

        override fun newArray(size: Int): Array<StartData?> = arrayOfNulls(size)
    }
}
