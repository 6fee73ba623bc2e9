/*
 * Has no state; an implementer decides what each answer does.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

/** The answers to the ticket reminder, which the options step shows once. */
internal interface TicketReminderDelegate {
    fun onTicketReminderAccepted()
    fun onTicketReminderRejected()
}
