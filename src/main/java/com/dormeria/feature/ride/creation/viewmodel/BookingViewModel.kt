/*
 * Combines the booking, payment selection, itinerary and ride-cancellation delegates into one
 * object through Kotlin interface delegation, so each call on one of those interfaces is forwarded
 * to the injected implementation. It holds no state or logic of its own.
 */
package com.dormeria.feature.ride.creation.viewmodel

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.viewmodel.delegates.CancelRideDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingItineraryDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.PaymentSelectionDelegate
import javax.inject.Inject

/**
 * The scope annotation gives one instance per RideCreationScope component.
 */
@RideCreationScope
internal class BookingViewModel @Inject constructor(
    bookingDelegate: BookingDelegate,
    paymentSelectionDelegate: PaymentSelectionDelegate,
    bookingItineraryDelegate: BookingItineraryDelegate,
    cancelRideDelegate: CancelRideDelegate
) : BookingDelegate by bookingDelegate,
    PaymentSelectionDelegate by paymentSelectionDelegate,
    BookingItineraryDelegate by bookingItineraryDelegate,
    CancelRideDelegate by cancelRideDelegate
