/*
 * Builds the booking step of ride creation as bottom-sheet content. Binding it first records a
 * screen event and then connects the booking view model to the inflated layout. A Compose view
 * shows the header, hops and bottom bar from the model's RxJava streams. The other streams open
 * station details, show a payment-method dialog and drive a progress overlay. All bindings share
 * the caller's CompositeDisposable, whose disposal also closes any open payment dialog.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.platform.ComposeView
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.feature.ride.creation.viewmodel.BookingViewModel
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingBottomModel
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingContent
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingContentModel
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingHeaderModel
import com.dormeria.feature.ride.creation.widgets.texts
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.dynamic.bottom.sheet.bind
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.RideBooking
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.widgets.ProgressView
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.focusForAccessibility
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Absent

/**
 * The view model is injected, and the layout and spoken sheet header are fixed resources.
 */
internal class BookingBottomSheetContent @Inject constructor(
    private val viewModel: BookingViewModel,
) : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_booking
    override val accessibilityHeader: TextRef = TextRef.stringRes(R.string.ride_creation_booking_title)

    /**
     * The screen event is tracked before any binding, so it fires on each bind even if no stream
     * ever emits.
     */
    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        track(Screen.BookingOverview)
        view.bind(fragment, viewModel)
        viewModel.bind(fragment, disposables, view)
    }
}

internal fun View.bind(fragment: RideCreationFragment, viewModel: BookingViewModel) {
    // This cancel handler is set on the view, not added to the disposables, so it remains attached
    // for as long as the view exists.
    findViewById<ProgressView>(R.id.progressView).setOnCancelClicked { viewModel.onCancelClicked() }
}

internal fun BookingViewModel.bind(
    fragment: RideCreationFragment,
    disposables: CompositeDisposable,
    view: View,
) {
    val progressView = view.findViewById<ProgressView>(R.id.progressView)

    // Each stream starts from an empty default (blank header, no hops, empty texts, Absent), so
    // the content renders before any stream emits.
    view.findViewById<ComposeView>(R.id.bookingNewItinerary).setContent {
        val headerModel by headerModel.subscribeAsState(BookingHeaderModel())
        val itineraryHops by itineraryHops.subscribeAsState(emptyList())
        val dateAndPassengers by bookingDateAndPassengers.subscribeAsState(TextRef.EMPTY)
        val fare by fare.subscribeAsState(TextRef.EMPTY)
        val bookable by bookable.subscribeAsState(Absent)
        val uri by publicTransportUri.subscribeAsState(Absent)

        // Optional values are read through value, so an Absent uri becomes a null
        // publicTransportUrl.
        val bookingModel = BookingBottomModel(
            bookable = bookable.value,
            fareText = fare,
            dateAndPassengerText = dateAndPassengers,
            onFareClicked = { onPaymentMethodSelectorClicked() },
            onBookedClicked = { onBookClicked(fragment) },
            publicTransportUrl = uri.value?.toString(),
            onBackClicked = { fragment.onBackPressed() },
        )

        BookingContent(
            model = BookingContentModel(
                header = headerModel,
                hops = itineraryHops,
                bottom = bookingModel,
            ),
        )
    }

    // The title TextRef is resolved against the fragment's context before it is passed to the
    // destination.
    bind(actionNavigateToStationDetails, disposables) { (station, title, enabled, info) ->
        fragment.navigator.navigateTo(Destination.Ride.Stations(station, title.resolve(fragment.requireContext()), info, enabled))
    }

    // Holds the dialog on screen so that both a new emission and disposal can dismiss it; the two
    // closures below share it.
    var paymentSelectionDialog: AlertDialog? = null

    // Dismisses an open payment dialog once the bindings are disposed
    disposables.add(object : Disposable {
        private var disposed = false

        // The reference is cleared after dismissing, so a later dismissal has nothing left to act
        // on.
        override fun dispose() {
            paymentSelectionDialog?.dismiss()
            paymentSelectionDialog = null
            disposed = true
        }

        override fun isDisposed(): Boolean = disposed
    })

    // Any dialog still open is dismissed first, so at most one payment selector is on screen.
    bind(actionShowPaymentSelectionDialog, disposables) { items ->
        paymentSelectionDialog?.dismiss()
        val dialog = MaterialAlertDialogBuilder(fragment.requireContext())
        dialog.setTitle(TextRef.stringRes(R.string.payment_select_method).resolve(dialog.context))

        // The tapped index is looked up in items, which relies on the labels being in the same
        // order as items.
        dialog.setItems(items.texts(dialog.context)) { _, i ->
            val paymentItem = items[i]
            paymentItem.callback()
            track(paymentItem.analyticsEvent)
        }
        // Only a cancel, such as back or a tap outside, is tracked here; picking an item tracks
        // that item's own event instead.
        dialog.setOnCancelListener {
            track(RideBooking.ChangePaymentCancelTap)
        }
        paymentSelectionDialog = dialog.show()
    }

    bind(progressBarVisible, disposables) { progressView.visible(it) }
    // Focusing after the text is set moves accessibility focus to the updated progress message.
    bind(progressBarText, disposables) {
        progressView.setText(it)
        progressView.focusForAccessibility()
    }
    bind(progressBarCancelVisible, disposables) { progressView.setCancelVisible(it) }
    // The count is passed as both the plural quantity and the format argument, so 5 selects the
    // plural form and fills in 5.
    bind(bookButtonCountdownAccessibilityValue, disposables) {
        view.announceForAccessibility(
            TextRef.pluralsRes(R.plurals.accessibility_ride_offer_availability_announcement, it, it).resolve(view.context),
        )
        view.focusForAccessibility()
    }
}
