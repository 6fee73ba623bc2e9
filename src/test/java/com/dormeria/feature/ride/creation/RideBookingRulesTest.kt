/*
 * Checks two booking rules without the server. Payment methods must survive the mapping to the API
 * model and back unchanged. The public transport ticket reminder must be asked only while it
 * applies and has not been answered.
 */
package com.dormeria.feature.ride.creation

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dormeria.domain.payment.actions.util.toApiPaymentMethod
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.PaymentServiceProvider
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.PassengerType
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.feature.ride.creation.actions.DefaultSetTicketReminderSeenAction
import com.dormeria.feature.ride.creation.actions.DefaultShouldShowTicketReminderAction
import com.dormeria.feature.ride.creation.domain.BookingOptions
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RideBookingRulesTest {

    @Test
    fun aBookingNamesEachPaymentMethodSoThatTheServerAnswersTheSameMethod() {
        val methods = listOf(
            PaymentMethod.Card("pm-1", "Visa •••• 4242", PaymentServiceProvider.Stripe, LocalDate.of(2030, 12, 31)),
            PaymentMethod.SepaDebit("pm-2", "DE89 •••• 3000", PaymentServiceProvider.Logpay, "https://mandates.invalid/1"),
            PaymentMethod.Paypal("pm-3", "alex@example.invalid"),
            PaymentMethod.Cash,
            PaymentMethod.ServiceCredits,
        )
        // Each kind of method goes out and back, so any field that either mapping drops or changes
        // fails the list equality.
        assertEquals(methods, methods.map { it.toApiPaymentMethod().toPaymentMethod() })
    }

    @Test
    fun theTicketReminderAsksWhereTicketsCountUntilItIsAnswered() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val shouldShow = DefaultShouldShowTicketReminderAction(context)
        // Only publicTransportTicketSupported differs between the first two cases, so these
        // constraints must accept tickets for the first answer to be true.
        val takesTickets = BookingConstraints(listOf(PassengerType.ADULT), 0, 0, 0, 0, false, false, true, false)
        val passenger = Passenger(null, PassengerType.ADULT, false, false, false, false, false)
        // One adult without a ticket is asked. The reminder is not asked when tickets are not
        // supported, or when a passenger already holds one.
        val asked = listOf(
            shouldShow(takesTickets, BookingOptions(listOf(passenger), false)),
            shouldShow(takesTickets.copy(publicTransportTicketSupported = false), BookingOptions(listOf(passenger), false)),
            shouldShow(takesTickets, BookingOptions(listOf(passenger, passenger.copy(publicTransportTicket = true)), false)),
        )
        // Marking it seen through a second action on the same context must turn the fourth,
        // otherwise identical, call to false.
        DefaultSetTicketReminderSeenAction(context)()
        assertEquals(listOf(true, false, false, false), asked + shouldShow(takesTickets, BookingOptions(listOf(passenger), false)))
    }
}
