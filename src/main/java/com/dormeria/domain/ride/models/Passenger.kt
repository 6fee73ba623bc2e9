/*
 * Converts passengers between the API model and the app model; apiValue holds the wire string for
 * each type.
 */
package com.dormeria.domain.ride.models

import com.dormeria.api.models.ApiPassenger
import java.io.Serializable

/** One person travelling on a ride, with what they need or hold. */
data class Passenger(
    val name: Name?,
    val type: PassengerType,
    val wheelchair: Boolean,
    val walker: Boolean,
    val bahncard: Boolean,
    val publicTransportTicket: Boolean,
    val bluebadge: Boolean,
) : Serializable {
    data class Name(val firstName: String, val lastName: String) : Serializable
}

enum class PassengerType(val apiValue: String) {
    INFANT("infant"),
    CHILD("child"),
    ADULT("adult");

    /**
     * The comparator relies on ordinal, so moving the entries changes how passengers sort.
     */
    companion object {
        /** Youngest first. */
        val ageComparator: Comparator<PassengerType> = compareBy { it.ordinal }
    }
}

/** Null for a type this app doesn't know. */
fun String.toPassengerType(): PassengerType? = PassengerType.entries.find { it.apiValue == this }

/**
 * A name is kept only when both parts are present. A type this app doesn't know becomes ADULT, so
 * sending it back through toApiPassenger writes adult, not the server's value.
 */
fun ApiPassenger.toPassenger() = Passenger(
    name = if (firstName != null && lastName != null) Passenger.Name(firstName, lastName) else null,
    type = type.toPassengerType() ?: PassengerType.ADULT,
    wheelchair = wheelchair,
    walker = walker,
    bahncard = bahncard,
    publicTransportTicket = publicTransportTicket,
    bluebadge = bluebadge,
)

fun Passenger.toApiPassenger() = ApiPassenger(
    type = type.apiValue,
    firstName = name?.firstName,
    lastName = name?.lastName,
    wheelchair = wheelchair,
    walker = walker,
    bahncard = bahncard,
    publicTransportTicket = publicTransportTicket,
    bluebadge = bluebadge,
)
