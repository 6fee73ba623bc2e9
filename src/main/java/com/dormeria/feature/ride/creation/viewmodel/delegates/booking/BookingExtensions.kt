/*
 * Converts server ride and offer models into the ride creation domain: ride data with its booking
 * limits, and the price to show for an offered solution. The limits combine the product's ride
 * options with the vehicle's capacity. Of the passenger types the options list, only those that
 * map to a known type are kept.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideOptions
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.ApiVehicle
import com.dormeria.domain.ride.models.PassengerType
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.domain.ride.models.toPassenger
import com.dormeria.domain.ride.models.toPassengerType
import com.dormeria.feature.ride.creation.domain.PaymentPrice
import com.dormeria.feature.ride.creation.domain.RideData
import com.dormeria.feature.ride.creation.domain.getRideStatus

/**
 * The product supplies the time zone and the ride options. The response supplies the rest, and its
 * vehicle limits seats and storage.
 */
fun ApiRideResponse.getRideData(product: ApiProduct): RideData {
    return RideData(
        offerStatus = this.getRideStatus(),
        rideVersion = version,
        timezone = product.timezone,
        origin = origin,
        destination = destination,
        validForPassengerUntil = validForPassengerUntil,
        publicTransportUri = publicTransportUri,
        route = route,
        passengers = passengers.map { it.toPassenger() },
        bookingConstraints = product.rideOptions.getBookingConstraints(vehicle),
        cancellationReasonTranslated = cancellationReasonTranslated,
        offeredSolutions = offeredSolutions,
    )
}

/**
 * A missing solution or fare yields null, so there is no price to show.
 */
fun ApiOfferedSolution?.getPaymentPrice(): PaymentPrice? {
    // The checks run in order: custom message, then zero booking price, then a charge. For
    // example, a booking price of 0 with a final price of 450 gives NoCharge. A booking price of
    // 300 with no final price gives a Charge of 300 in the booking price's currency. Adding a
    // final price of 250 gives a Charge of 250 in the final price's currency.
    val fare = this?.fare ?: return null

    // A custom message takes precedence even over a zero price.
    if (fare.showCustomMessage) {
        return PaymentPrice.CustomMessage
    }

    // A zero booking price means no charge, even if finalPrice holds a different amount.
    if (fare.bookingPrice.amount == 0) {
        return PaymentPrice.NoCharge
    }

    // finalPrice overrides bookingPrice when present, and the currency follows the same fallback.
    return PaymentPrice.Charge(
        price = (fare.finalPrice ?: fare.bookingPrice).amount,
        priceType = fare.bookingPriceType,
        currency = (fare.finalPrice?.currency) ?: fare.bookingPrice.currency,
    )
}

/**
 * Without a vehicle, seats and storage spaces both fall back to 0.
 */
fun ApiRideOptions.getBookingConstraints(vehicle: ApiVehicle?): BookingConstraints =
    BookingConstraints(
        supportedPassengerTypes = passengers.getSupportedTypes(),
        maxPassengers = vehicle?.seats ?: 0,
        maxWheelchairs = maxWheelchairs,
        maxWalkers = maxWalkers,
        storageSpaces = vehicle?.storageSpaces ?: 0,
        bahncardSupported = passengers.bahncard,
        bluebadgeSupported = passengers.bluebadge,
        publicTransportTicketSupported = passengers.publicTransportTicket,
        userShouldEnterNameIfNoPublicTransportTicket = passengers.nameRequiredIfNoPublicTransportTicket,
    )

/**
 * Entries whose type toPassengerType maps to null are dropped, not failed on.
 */
fun ApiRideOptions.Passenger.getSupportedTypes(): List<PassengerType> =
    passengerTypes.mapNotNull { it.type.toPassengerType() }
