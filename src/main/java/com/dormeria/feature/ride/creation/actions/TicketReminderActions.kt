/*
 * Decides whether the ticket reminder is due and records that it was seen. Both actions share one
 * private preferences file, so setting the flag turns the reminder off for every later check on
 * the device.
 */
package com.dormeria.feature.ride.creation.actions

import android.content.Context
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.feature.ride.creation.domain.BookingOptions
import javax.inject.Inject

private const val PREFERENCES = "ticket_reminder"
private const val KEY_SEEN = "seen"

/**
 * The ticket reminder asks once whether the passengers hold a public transport ticket: where the
 * product takes tickets and no passenger has said so yet.
 */
interface ShouldShowTicketReminderAction {
    operator fun invoke(constraints: BookingConstraints, options: BookingOptions): Boolean
}

interface SetTicketReminderSeenAction {
    operator fun invoke()
}

class DefaultShouldShowTicketReminderAction @Inject constructor(private val context: Context) : ShouldShowTicketReminderAction {
    /**
     * All three conditions must hold. Example: a product that supports tickets, two passengers
     * with no ticket and no seen flag yields true; one passenger with a ticket, or the flag set,
     * yields false.
     */
    override fun invoke(constraints: BookingConstraints, options: BookingOptions) =
        constraints.publicTransportTicketSupported && options.passengers.none { it.publicTransportTicket } &&
            !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_SEEN, false)
}

class DefaultSetTicketReminderSeenAction @Inject constructor(private val context: Context) : SetTicketReminderSeenAction {
    /**
     * apply writes in the background, but the flag is visible to the next check at once.
     */
    override fun invoke() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_SEEN, true).apply()
}
