/*
 * Builds the ride-status screen's RideData from an API ride response together with the product it
 * belongs to. Most fields are copied directly. Price, vehicle and booking constraints are derived
 * by the private helpers below. The booking constraints combine the product's passenger options
 * with the capacity of the vehicle on the response.
 */
package com.dormeria.ui.screens.ride.status.delegates

import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideOptions
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.ApiVehicle
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.ride.models.getTicketsData
import com.dormeria.domain.ride.models.toPassenger
import com.dormeria.domain.ride.models.toPassengerType
import com.dormeria.domain.ride.models.PassengerType
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.ui.screens.ride.status.model.PaymentPrice
import com.dormeria.ui.screens.ride.status.model.RideData
import com.dormeria.ui.screens.ride.status.model.VehicleData

internal fun ApiRideResponse.getRideData(product: ApiProduct): RideData = RideData(
    rideId = id,
    rideVersion = version,
    timezone = product.timezone,
    origin = origin,
    pickup = pickup,
    dropoff = dropoff,
    destination = destination,
    verificationCode = booking?.verificationCode,
    paymentPrice = getPaymentPrice(),
    paymentMethod = paymentMethod?.toPaymentMethod(),
    validForPassengerUntil = validForPassengerUntil,
    publicTransportUrl = publicTransportUri,
    vehicle = getVehicleData(),
    route = route,
    passengers = passengers.map { it.toPassenger() },
    bookingConstraints = getBookingConstraints(product.rideOptions, vehicle),
    ticketsData = getTicketsData(),
    supportsUpdatingPassengersOnRide = product.supportsUpdatingPassengersOnRide,
    cancellationReasonTranslated = cancellationReasonTranslated
)

/**
 * Returns null without a fare and NoCharge when the booking amount is zero, even if a final price
 * exists. Otherwise it returns a Charge that prefers the final price's amount and currency, so
 * booking 1200 with final 900 gives 900.
 */
private fun ApiRideResponse.getPaymentPrice(): PaymentPrice? {
    // Copying the property into a local lets the null check smart-cast it for the branches below.
    val fare = fare
    return when {
        fare == null -> null
        fare.bookingPrice.amount == 0 -> PaymentPrice.NoCharge
        else -> fare.let {
            val finalPrice = it.finalPrice
            PaymentPrice.Charge(
                amount = finalPrice?.amount ?: it.bookingPrice.amount,
                priceType = it.bookingPriceType,
                currency = finalPrice?.currency ?: it.bookingPrice.currency
            )
        }
    }
}

private fun ApiRideResponse.getVehicleData(): VehicleData? = vehicle?.let {
    VehicleData(it.licensePlate, it.nickname)
}

/**
 * Without a vehicle, maxPassengers and storageSpaces are 0, while the wheelchair and walker limits
 * still come from the product options.
 */
private fun getBookingConstraints(options: ApiRideOptions, vehicle: ApiVehicle?): BookingConstraints =
    BookingConstraints(
        supportedPassengerTypes = getSupportedTypes(options.passengers),
        bahncardSupported = options.passengers.bahncard,
        bluebadgeSupported = options.passengers.bluebadge,
        publicTransportTicketSupported = options.passengers.publicTransportTicket,
        maxPassengers = vehicle?.seats ?: 0,
        maxWheelchairs = options.maxWheelchairs,
        maxWalkers = options.maxWalkers,
        storageSpaces = vehicle?.storageSpaces ?: 0,
        userShouldEnterNameIfNoPublicTransportTicket = options.passengers.nameRequiredIfNoPublicTransportTicket
    )

/**
 * API types for which toPassengerType returns null are dropped, so the result can be shorter than
 * the API list or empty.
 */
private fun getSupportedTypes(passenger: ApiRideOptions.Passenger): List<PassengerType> = passenger.passengerTypes
    .mapNotNull { it.type.toPassengerType() }
