/*
 * Values and click callbacks for the booking bottom area: bookability, fare and date/passenger
 * texts, and an optional public transport URL.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.textref.TextRef

data class BookingBottomModel(
    val bookable: Boolean?,
    val fareText: TextRef,
    val dateAndPassengerText: TextRef,
    val onFareClicked: () -> Unit,
    val onBookedClicked: () -> Unit,
    val publicTransportUrl: String?,
    val onBackClicked: () -> Unit,
)
