/*
 * Every navigation target as a sealed, Serializable hierarchy, grouped by feature into nested
 * sealed classes, so a when can match one case or a whole group such as Payment. Because it is
 * Serializable, every field type, such as Ticket, ApiStation and Setting, must be serializable
 * too, or writing a destination fails at runtime.
 */
package com.dormeria.lib.navigator.destination

import com.dormeria.api.models.ApiStation
import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.lib.ticketing.model.Ticket
import java.io.Serializable

/**
 * Every place the navigator can open; the [FragmentFactory] turns one into its screen.
 */
sealed class Destination : Serializable {
    data class Bookings(val resolveFailedPayment: Boolean) : Destination()

    sealed class User : Destination() {
        /**
         * Serializable data objects stay a single instance after deserialization, and their
         * toString prints their own name.
         */
        data object Discounts : User()
        data object Referrals : User()
        data object Account : User()
        data object MessageCenter : User()
    }

    sealed class Generic : Destination() {
        data object Support : Generic()
        data object TrackingPrimer : Generic()
        data object LocationPermission : Generic()
    }

    sealed class Payment : Destination() {
        data object Overview : Payment()

        /** The primer on payments that failed; its own workflow, which "resolve" replaces. */
        data object FailedPayment : Payment()

        sealed class CreditCards : Payment() {
            /**
             * Inside CreditCards, and likewise inside Sepa and Paypal, the name List means this
             * object, so kotlin.collections.List needs its full name there.
             */
            data object List : CreditCards()
        }

        sealed class Sepa : Payment() {
            data object List : Sepa()
        }

        sealed class Paypal : Payment() {
            data object List : Paypal()
        }

        /** [redirection] says where to go once the account is set up. */
        data class LogPayAccount(val redirection: Redirection) : Payment() {
            /**
             * BACK is the only choice.
             */
            enum class Redirection { BACK }
        }
    }

    sealed class Ride : Destination() {
        /** [canNavigateBack] is true when opened from the booked rides list. */
        data class Status(val rideId: String, val canNavigateBack: Boolean) : Ride()

        /** Ride creation, starting with what is already [Setting.Confirmed]. */
        data class Creation(
            val origin: Setting<Point>?,
            val destination: Setting<Point>?,
            val bookingTime: Setting<BookingTime>?,
        ) : Ride()

        data class Ticketing(val ticket: Ticket) : Ride()

        /** A station of a ride's itinerary, with its timetable where [showScheduleButton]. */
        data class Stations(val station: ApiStation, val title: String, val rideId: String, val showScheduleButton: Boolean) : Ride()

        /** Cancelling a booked ride, as a workflow of its own. */
        data class Cancel(val rideId: String) : Ride()
    }
}
