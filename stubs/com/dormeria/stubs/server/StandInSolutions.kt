// Part of the stand-in for the ride service's HTTP API (StandInServer): the ways it offers to make
// a trip, computed from the places, the time and the passengers a ride was asked for.
package com.dormeria.stubs.server

import com.dormeria.api.models.ApiFare
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.api.models.ApiOfferedSolution.Hop
import com.dormeria.api.models.ApiPassenger
import com.dormeria.api.models.ApiPublicTransportType
import com.dormeria.api.models.ApiStation
import com.dormeria.api.models.ApiVehicle
import com.dormeria.stubs.server.StandInServer.Companion.km
import com.dormeria.stubs.server.StandInServer.Companion.priceInCents
import java.time.Instant
import kotlin.math.roundToInt

/** Seats in each vehicle of the products. */
internal const val VEHICLE_SEATS = 4

private class Leg(val mode: Hop.TransportMode, val to: ApiLocation, val seconds: (Double) -> Int, val vehicle: ApiVehicle? = null, val details: Hop.Details? = null)

/**
 * The vehicle from a stop near [origin] to one near [destination], with the walks to and from it;
 * with [multiple] also the vehicle to a stop halfway and the bus from there, and the trip by public
 * transport alone, which the ride service can't book. The first leaves at [departure].
 */
internal fun solutions(rideId: String, origin: ApiLocation, destination: ApiLocation, departure: Instant, passengers: List<ApiPassenger>, multiple: Boolean): List<ApiOfferedSolution> {
    val vehicle = ApiVehicle("Shuttle ${rideId.removePrefix("ride-")}", VEHICLE_SEATS)
    val pickup = origin.stop()
    val dropoff = destination.stop()
    val hub = ApiStation("hub-$rideId", "Transfer stop", "https://dormeria.invalid/schedules/hub-$rideId").let {
        ApiLocation((origin.lat + destination.lat) / 2, (origin.lng + destination.lng) / 2, it.id, locationName = it.name, station = it)
    }
    val walk = { to: ApiLocation -> Leg(Hop.TransportMode.WALK, to, { km -> (km * 720).roundToInt() }) }
    val drt = { to: ApiLocation -> Leg(Hop.TransportMode.DRT, to, { km -> 120 + (km * 120).roundToInt() }, vehicle) }
    val bus = Hop.Details("Bus 100", destination.locationName, ApiPublicTransportType.BUS)
    val tram = Hop.Details("Tram M10", destination.locationName, ApiPublicTransportType.TRAM)
    val ride = ApiOfferedSolution("$rideId-1", trip(departure, origin, walk(pickup), drt(dropoff), walk(destination)), fare(pickup, dropoff, passengers))
    if (!multiple) return listOf(ride)
    val publicTransport = { to: ApiLocation, details: Hop.Details -> Leg(Hop.TransportMode.PUBLIC_TRANSPORT, to, { km -> 180 + (km * 180).roundToInt() }, details = details) }
    return listOf(
        ride,
        ApiOfferedSolution(
            "$rideId-2", trip(departure, origin, walk(pickup), drt(hub), publicTransport(dropoff, bus), walk(destination)), fare(pickup, hub, passengers),
        ),
        ApiOfferedSolution("$rideId-3", trip(departure, origin, walk(pickup), publicTransport(dropoff, tram), walk(destination)), bookable = false),
    )
}

/** A station is a stop itself; elsewhere vehicles stop at the corner of a grid of about 200 m. */
private fun ApiLocation.stop() = if (stationId != null) this else ApiLocation(
    (lat * 500).roundToInt() / 500.0, (lng * 500).roundToInt() / 500.0, locationName = "Stop near ${locationName ?: "you"}",
)

private fun trip(departure: Instant, origin: ApiLocation, vararg legs: Leg): List<Hop> {
    var time = departure
    var from = origin
    return legs.map { leg ->
        val seconds = leg.seconds(km(from, leg.to))
        Hop(leg.mode, seconds, from.at(time), leg.to.at(time.plusSeconds(seconds.toLong())), leg.vehicle, leg.details)
            .also { time = time.plusSeconds(seconds.toLong()); from = leg.to }
    }
}

private fun ApiLocation.at(time: Instant) = copy(time = time, displayTimes = listOf(time))

/** Adults pay the full price, children half of it, infants nothing; no passengers: one adult. */
private fun fare(from: ApiLocation, to: ApiLocation, passengers: List<ApiPassenger>): ApiFare {
    val price = priceInCents(from, to)
    val cents = passengers.ifEmpty { listOf(ApiPassenger("adult")) }.sumOf { if (it.type == "adult") price else if (it.type == "child") price / 2 else 0 }
    return ApiFare(ApiMoney(cents, "EUR"), bookingPriceType = ApiFare.BookingPriceType.FIXED)
}
