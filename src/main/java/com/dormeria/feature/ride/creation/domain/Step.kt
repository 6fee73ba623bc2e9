/*
 * Models each screen state of the ride-creation flow as one immutable subclass of a sealed type,
 * so callers can match exhaustively on it. Every state exposes a map viewport and a Type tag.
 * Time-related steps hold nullable Setting values. The Origin, Destination and Options steps hold
 * resolved BookingTime and Location.Address values in their place. The three Offers variants share
 * one tag and differ only in the data they carry.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.api.models.ApiArea
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.feature.ride.creation.utils.toMapViewport

internal sealed class Step {

    abstract val mapViewport: MapViewport
    /**
     * All three Offers subclasses report OFFERS, so this tag cannot tell Loading, OfferList and
     * Cancelling apart; match on the class for that.
     */
    abstract val type: Type

    enum class Type {
        TIME,
        PREBOOKING_TIME,
        ORIGIN,
        DESTINATION,
        OPTIONS,
        OFFERS,
        BOOKING,
    }

    /**
     * Every booking input is nullable here, so this step can be built before the user has chosen
     * anything.
     */
    data class Time(
        val bookingTime: Setting<BookingTime>?,
        val origin: Setting<Location>?,
        val destination: Setting<Location>?,
        val options: BookingOptions?,
        override val mapViewport: MapViewport,
        val fallbackLocationViewport: MapViewport.CenterOnPoint
    ) : Step() {
        override val type = Type.TIME
    }

    /**
     * Unlike Time, a booking time must already be present, and the step adds a config for the time
     * picker.
     */
    data class PrebookingTime(
        val bookingTime: Setting<BookingTime>,
        val origin: Setting<Location>?,
        val destination: Setting<Location>?,
        val options: BookingOptions?,
        override val mapViewport: MapViewport,
        val fallbackLocationViewport: MapViewport.CenterOnPoint,
        val timePickerConfig: TimePickerConfig
    ) : Step() {
        override val type = Type.PREBOOKING_TIME
    }

    data class Origin(
        val bookingTime: BookingTime,
        val origin: Setting<Location>,
        val destination: Setting<Location>?,
        val options: BookingOptions?,
        val zoom: Float,
        val area: ApiArea,
    ) : Step() {

        override val type = Type.ORIGIN
        /**
         * Computed on each read from the origin's value and zoom rather than stored, so copy()
         * with a new origin or zoom moves the map with it.
         */
        override val mapViewport: MapViewport.CenterOnPoint
            get() = origin.value.toMapViewport(zoom)
    }

    /**
     * The origin is already a concrete Location.Address; only the destination is still an editable
     * Setting.
     */
    data class Destination(
        val bookingTime: BookingTime,
        val origin: Location.Address,
        val destination: Setting<Location>,
        val options: BookingOptions?,
        val zoom: Float,
        val originArea: ApiArea,
        val area: ApiArea,
    ) : Step() {

        override val type = Type.DESTINATION
        override val mapViewport: MapViewport.CenterOnPoint
            get() = destination.value.toMapViewport(zoom)
    }

    /**
     * Every location and the options are non-null here, along with both areas and the constraints.
     */
    data class Options(
        val bookingTime: BookingTime,
        val origin: Location.Address,
        val destination: Location.Address,
        val options: BookingOptions,
        val constraints: BookingConstraints,
        val originArea: ApiArea,
        val destinationArea: ApiArea,
        val locationZoom: Float,
        val creatingRide: Boolean,
        override val mapViewport: MapViewport,
    ) : Step() {
        override val type = Type.OPTIONS
    }

    sealed class Offers : Step() {
        override val type = Type.OFFERS
        abstract val optionsData: OptionsData
        /**
         * Each Offers variant must carry the ride id and options data, so moving between them can
         * reuse these values.
         */
        abstract val rideId: String

        data class Loading(
            override val optionsData: OptionsData,
            override val mapViewport: MapViewport,
            override val rideId: String
        ) : Offers()

        data class OfferList(
            override val optionsData: OptionsData,
            override val mapViewport: MapViewport,
            override val rideId: String,
            val rideData: RideData,
        ) : Offers()

        data class Cancelling(
            override val optionsData: OptionsData,
            override val mapViewport: MapViewport,
            override val rideId: String
        ) : Offers()
    }

    /**
     * Unlike Offers, optionsData, solutionId and info may be null.
     */
    data class Booking(
        val optionsData: OptionsData?,
        override val mapViewport: MapViewport,
        val rideId: String,
        val solutionId: String?,
        val info: ActiveBookingData?,
        val supportsMultipleBookingSolutions: Boolean,
    ) : Step() {
        override val type = Type.BOOKING

        /**
         * Payment and operation default to null, so this can be created from the ride data alone.
         */
        data class ActiveBookingData(
            val rideData: RideData,
            val paymentSelection: PaymentSelection? = null,
            val bookingOperation: BookingOperation? = null,
        )
    }
}
