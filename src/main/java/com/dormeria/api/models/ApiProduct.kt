/*
 * A bookable product from getProducts, with its time zone, booking options, stations, map bounds,
 * logos, cancellation statements, rating criteria and tips.
 */
package com.dormeria.api.models

import java.time.ZoneId

data class ApiProduct(
  val id: String,
  val name: String,
  val description: String? = null,
  val timezone: ZoneId,
  val supportsPassengerCancellationReason: Boolean = false,
  val cancellationStatements: List<CancellationStatement>? = null,
  val supportsUpdatingPassengersOnRide: Boolean = false,
  val logo: Logo? = null,
  /** The booked rides list offers "tomorrow" and "in one week" rebookings. */
  val supportsPrebookingUiAssistance: Boolean = false,
  /** Set when the product only drives between these stations. */
  val fixedStationIds: List<String>? = null,
  /** Where the product drives; the map shows it before a place is chosen. */
  val boundingBox: ApiBoundingBox? = null,
  /** Offers several solutions (with public transport) to pick from, instead of one ride. */
  val supportsMultipleBookingSolutions: Boolean = false,
  val rideOptions: ApiRideOptions = ApiRideOptions(),
  /** What passengers rate a finished ride on, by name (driver_rating, …). */
  val rideRatingCriteria: List<String>? = null,
  /** The tips offered after a ride; none: the product takes no tips. */
  val tipping: Tipping? = null,
) {
  /**
   * The tip amounts offered, in the order given.
   */
  data class Tipping(val amounts: List<ApiMoney>)

  /** Rides start and end at the product's stations only. */
  val requiresFixedStation: Boolean get() = fixedStationIds != null

  /**
   * Two logo URLs, one for dark mode and one for light mode.
   */
  data class Logo(
    val darkModeUrl: String,
    val lightModeUrl: String,
  )

  data class CancellationStatement(
    val id: String,
    val title: String,
  )
}

/**
 * Compares ids only, unlike the data-class equals, which compares every field. Two copies of a
 * product with the same id but a changed name are the same here, yet unequal by ==.
 */
fun ApiProduct.isSameAs(other: ApiProduct) = id == other.id
