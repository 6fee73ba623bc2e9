/*
 * Declares how a ride's rating criteria are loaded and the types they come in, and converts
 * criteria to and from the server's names. toRatingCriteria matches case-insensitively, so
 * "driver_rating" and "DRIVER_RATING" both give DRIVER_RATING, and an unknown name such as "tip"
 * gives null.
 */
package com.dormeria.ui.screens.ride.rating

import androidx.annotation.StringRes
import com.dormeria.R
import com.dormeria.textref.TextRef

/** The points a ride's product lets the passenger rate it on, each with no stars yet. */
interface GetRatingCriteriaAction {

    /**
     * Failures come back as Result.Error, whose message is text ready to show the passenger.
     */
    suspend operator fun invoke(rideId: String): Result

    sealed class Result {
        data class Success(val ratingBars: List<RatingBarData>) : Result()
        data class Error(val message: TextRef) : Result()
    }
}

/** One point to rate, its stars (0: none yet) and whether it can be changed. */
data class RatingBarData(val criteria: RatingCriteria, val rating: Int, val enabled: Boolean)

/** What a ride can be rated on; [text] is what the passenger reads. */
enum class RatingCriteria(@StringRes val text: Int) {
    DRIVER_RATING(R.string.rating_driver),
    VEHICLE_RATING(R.string.rating_vehicle),
    RIDE_RATING(R.string.rating_ride),
    SERVICE_RATING(R.string.rating_service),
    PUNCTUALITY_RATING(R.string.rating_punctuality),
    WAITING_TIME_RATING(R.string.rating_waiting_time),
    VEHICLE_CLEANLINESS_RATING(R.string.rating_vehicle_cleanliness),
}

/** The criterion the server names (driver_rating, …); null for one this app doesn't know. */
fun String.toRatingCriteria(): RatingCriteria? = RatingCriteria.entries.find { it.name.equals(this, ignoreCase = true) }

/**
 * The inverse of toRatingCriteria: VEHICLE_CLEANLINESS_RATING becomes
 * "vehicle_cleanliness_rating", the key RatingViewModel sends stars under.
 */
val RatingCriteria.apiName: String get() = name.lowercase()

/**
 * Input to RatingTrackEventMapper in RatingViewModel, created on every star change.
 */
sealed class Signal {
    /** The passenger gave [rating] stars on [criteria]. */
    data class SendTrackEvent(val rating: Int, val criteria: RatingCriteria) : Signal()
}
