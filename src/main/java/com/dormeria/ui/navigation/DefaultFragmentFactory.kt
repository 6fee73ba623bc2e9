/*
 * Maps each navigation destination to a new screen fragment; destinations without a case here fall
 * through to a placeholder titled with the destination's string resource.
 */
package com.dormeria.ui.navigation

import androidx.fragment.app.Fragment
import com.dormeria.R
import com.dormeria.feature.failedpayment.primer.FailedPaymentPrimingFragment
import com.dormeria.feature.help.support.SupportFragment
import com.dormeria.feature.messagecenter.MessageCenterFragment
import com.dormeria.feature.ride.creation.StartData
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.feature.ride.stations.RideStationSchedulesFragment
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.destination.FragmentFactory
import com.dormeria.lib.ticketing.WebTicketFragment
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.lib.tracking.primer.TrackingPrimerFragment
import com.dormeria.ui.screens.account.manage.ManageAccountFragment
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.bookings.BookingsFragment
import com.dormeria.ui.screens.payment.main.PaymentsFragment
import com.dormeria.ui.screens.payment.sepas.SepaListFragment
import com.dormeria.ui.screens.permissions.PermissionRationaleFragment
import com.dormeria.ui.screens.ride.cancel.CancelRideFragment
import com.dormeria.ui.screens.ride.status.RideStatusFragment
import javax.inject.Inject

/**
 * Maps each destination to its screen. Screens that are not part of this build show a placeholder.
 */
class DefaultFragmentFactory @Inject constructor() : FragmentFactory {
    /**
     * Objects are matched by equality and classes with is; the first match wins.
     */
    override fun create(destination: Destination): Fragment = when (destination) {
        // The Generic, User and Payment objects here each open a screen that takes no arguments.
        Destination.Generic.Support -> SupportFragment.newInstance()
        Destination.Generic.TrackingPrimer -> TrackingPrimerFragment.newInstance()
        Destination.Generic.LocationPermission -> PermissionRationaleFragment.newInstance()
        is Destination.Bookings -> BookingsFragment.newInstance(destination.resolveFailedPayment)
        Destination.User.Account -> ManageAccountFragment.newInstance()
        Destination.User.MessageCenter -> MessageCenterFragment.newInstance()
        Destination.Payment.Overview -> PaymentsFragment.newInstance()
        Destination.Payment.Sepa.List -> SepaListFragment.newInstance()
        is Destination.Ride.Creation -> RideCreationFragment.newInstance(StartData(origin = destination.origin, destination = destination.destination, bookingTime = destination.bookingTime))
        is Destination.Ride.Ticketing -> when (val ticket = destination.ticket) {
            is Ticket.WebTicket -> WebTicketFragment.newInstance(ticket.url)
        }
        is Destination.Ride.Status -> RideStatusFragment.newInstance(destination.rideId, destination.canNavigateBack)
        is Destination.Ride.Stations -> RideStationSchedulesFragment.newInstance(destination)
        is Destination.Ride.Cancel -> CancelRideFragment.newInstance(destination.rideId)
        // Built with its constructor and no arguments, unlike the newInstance calls above.
        Destination.Payment.FailedPayment -> FailedPaymentPrimingFragment()
        else -> PlaceholderFragment.newInstance(TextRef.stringRes(titleOf(destination)))
    }

    /**
     * A when expression with no else, so adding a Destination fails to compile until it gets a
     * title here; entries for destinations already matched in create are never reached from it.
     */
    private fun titleOf(destination: Destination): Int = when (destination) {
        is Destination.Bookings -> R.string.nav_item_booked_rides
        Destination.User.Discounts -> R.string.nav_item_promos
        Destination.User.Referrals -> R.string.nav_item_referrals
        Destination.User.Account -> R.string.nav_item_account
        Destination.User.MessageCenter -> R.string.nav_item_message_center
        Destination.Generic.Support -> R.string.nav_item_support
        Destination.Generic.TrackingPrimer -> R.string.tracking_primer_title
        Destination.Generic.LocationPermission -> R.string.permission_location_title
        Destination.Payment.Overview -> R.string.payment_title
        Destination.Payment.FailedPayment -> R.string.failed_payment_title_unknown
        Destination.Payment.CreditCards.List -> R.string.credit_card_list_title
        Destination.Payment.Sepa.List -> R.string.sepa_list_title
        Destination.Payment.Paypal.List -> R.string.paypal_list_title
        is Destination.Payment.LogPayAccount -> R.string.logpay_account_title
        is Destination.Ride.Status -> R.string.ride_status_title
        is Destination.Ride.Creation -> R.string.ride_creation_title
        is Destination.Ride.Ticketing -> R.string.common_ticket
        is Destination.Ride.Stations -> R.string.ride_station_information_title
        is Destination.Ride.Cancel -> R.string.ride_cancel_title
    }
}
