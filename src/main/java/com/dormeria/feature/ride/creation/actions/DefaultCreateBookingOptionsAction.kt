/*
 * Builds the initial booking options for a ride: one passenger, with stop-waiting-on-arrival
 * switched off. The saved passenger is reused only when it satisfies every booking constraint.
 * Otherwise a default passenger of the oldest supported type is built, with the user's profile
 * name filled in when the constraints ask for a name.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.PassengerType
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.feature.ride.creation.actions.util.PassengerRepository
import com.dormeria.feature.ride.creation.domain.BookingOptions
import com.dormeria.plugins.userprofile.UserProfileRepository
import com.dormeria.plugins.userprofile.getPresentUserProfile

import javax.inject.Inject

class DefaultCreateBookingOptionsAction @Inject constructor(
    private val passengerRepository: PassengerRepository,
    private val userProfileRepository: UserProfileRepository,
) : CreateBookingOptionsAction {
    override fun invoke(constraints: BookingConstraints): BookingOptions = BookingOptions(
        passengers = listOf(getPassenger(constraints)),
        stopWaitingOnArrival = false
    )

    /**
     * takeIf turns an invalid saved passenger into null, so the elvis operator falls back to a
     * fresh default.
     */
    private fun getPassenger(constraints: BookingConstraints): Passenger =
        getSavedPassenger()?.takeIf { isValid(it, constraints) }
            ?: createDefaultPassenger(constraints)

    private fun getSavedPassenger(): Passenger? = passengerRepository.get()

    /**
     * Each feature the passenger uses must be allowed by the constraints; for example, a
     * wheelchair passenger is rejected when maxWheelchairs is 0. When a name is required, either a
     * public transport ticket or a stored name satisfies it.
     */
    private fun isValid(passenger: Passenger, constraints: BookingConstraints): Boolean {
        return passenger.type in constraints.supportedPassengerTypes &&
            (!passenger.wheelchair || constraints.maxWheelchairs >= 1) &&
            (!passenger.walker || constraints.maxWalkers >= 1) &&
            (!passenger.bahncard || constraints.bahncardSupported) &&
            (!passenger.publicTransportTicket || constraints.publicTransportTicketSupported) &&
            (!passenger.bluebadge || constraints.bluebadgeSupported) &&
            (
                !constraints.userShouldEnterNameIfNoPublicTransportTicket ||
                    passenger.publicTransportTicket ||
                    passenger.name != null
                )
    }

    private fun createDefaultPassenger(constraints: BookingConstraints): Passenger {
        // The oldest supported passenger type is used as default
        val type = constraints.supportedPassengerTypes.sortedWith(PassengerType.ageComparator).last()
        val (firstName, lastName) = if (constraints.userShouldEnterNameIfNoPublicTransportTicket) {
            // Blocks the calling thread until the profile source emits its first value.
            val userProfile = userProfileRepository.getPresentUserProfile().blockingFirst()
            userProfile.firstName to userProfile.lastName
        } else {
            null to null
        }

        return Passenger(
            name = if (firstName != null && lastName != null) {
                Passenger.Name(firstName, lastName)
            } else {
                null
            },
            type = type,
            false,
            false,
            false,
            false,
            false
        )
    }
}
