package com.dormeria.domain.ride.models.creation

import com.dormeria.domain.ride.models.PassengerType
import java.io.Serializable

/** What the product and the vehicle allow the passengers of one ride to be and to bring. */
data class BookingConstraints(
    val supportedPassengerTypes: Collection<PassengerType>,
    val maxPassengers: Int,
    val maxWheelchairs: Int,
    val maxWalkers: Int,
    val storageSpaces: Int,
    val bahncardSupported: Boolean,
    val bluebadgeSupported: Boolean,
    val publicTransportTicketSupported: Boolean,
    val userShouldEnterNameIfNoPublicTransportTicket: Boolean,
) : Serializable
