package com.dormeria.api.models

/**
 * Only the dropoff is checked, using its walking duration, not a hop duration.
 */
val ApiRideResponse.hasDifferentDropoffAndDestinationPoints: Boolean
  get() = dropoff.hasDifferentPoint
