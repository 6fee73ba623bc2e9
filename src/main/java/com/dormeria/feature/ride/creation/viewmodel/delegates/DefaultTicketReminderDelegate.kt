/*
 * Watches the ride creation state and queues a ticket reminder dialog when the Ready state enters
 * the options step and the reminder action returns true. The dialog's buttons carry accept and
 * reject events. Both callbacks mark the reminder as seen, and accept also pushes an EnableTicket
 * change, which registerPrime lets the knot reduce. The subscription lives in the injected
 * disposables and ends when they are disposed.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.DialogData
import com.dormeria.feature.ride.creation.DialogEvent
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.SetTicketReminderSeenAction
import com.dormeria.feature.ride.creation.actions.ShouldShowTicketReminderAction
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.mapNotNull
import de.halfbit.knot.CompositeKnot
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject

@RideCreationScope
internal class DefaultTicketReminderDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    shouldShowTicketReminderAction: ShouldShowTicketReminderAction,
    private val setTicketReminderAcknowledgedAction: SetTicketReminderSeenAction,
    dialogEvents: EventQueue<DialogData<DialogEvent>>,
    disposables: CompositeDisposable
) : TicketReminderDelegate, PrimeRegistrar<State> {

    /**
     * The distinct key is only whether the step is Options, so the chain fires on entry rather
     * than on every state update: Options, Options again with new options, another step, then
     * Options gives two reminder checks.
     */
    init {
        // Shows the ticket reminder dialog each time the options step is entered, if required
        disposables += knot.state
            .mapNotNull { (it as? State.Ready)?.step }
            .distinctUntilChanged { step -> step is Step.Options }
            .ofType<Step.Options>()
            .map { shouldShowTicketReminderAction(it.constraints, it.options) }
            .filter { it }
            .subscribe { dialogEvents.accept(createDialogData()) }
    }

    /**
     * EnableTicket must be registered here before onTicketReminderAccepted sends it to the knot.
     */
    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Unit> {
            changes {
                // The reducer returns the current state as it is.
                reduce<Change.EnableTicket> { only }
            }
        }
    }

    /**
     * Acceptance is recorded as seen before the change is sent.
     */
    override fun onTicketReminderAccepted() {
        setTicketReminderAcknowledgedAction()
        knot.change.accept(Change.EnableTicket)
    }

    /**
     * Rejection also marks the reminder as seen, but sends no change.
     */
    override fun onTicketReminderRejected() {
        setTicketReminderAcknowledgedAction()
    }

    /**
     * The click events are DialogEvent values; mapping them back to the two callbacks happens
     * elsewhere.
     */
    private fun createDialogData() =
        DialogData.CustomView<DialogEvent>(
            layout = R.layout.dialog_ticket_reminder,
            positiveButton = DialogData.Button(
                text = TextRef.stringRes(R.string.ride_options_ticket_reminder_yes),
                analyticsEvent = Dialog.Ticket.YesCtaTap,
                clickEvent = DialogEvent.ACCEPT_TICKET_REMINDER
            ),
            negativeButton = DialogData.Button(
                text = TextRef.stringRes(R.string.ride_options_ticket_reminder_no),
                analyticsEvent = Dialog.Ticket.NoCtaTap,
                clickEvent = DialogEvent.REJECT_TICKET_REMINDER
            )
        )

    sealed class Change {
        object EnableTicket : Change()
    }
}
