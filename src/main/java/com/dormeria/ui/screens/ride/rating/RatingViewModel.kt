/*
 * Keeps the rating screen's state in Rx subjects: bars holds the current list with the stars
 * given, busy drives progress, and errors and done carry one-shot events. Loading the criteria
 * starts at construction. onRatingChanged rewrites bars and onSubmit reads it, so the stars sent
 * are always the latest ones. Results are observed on the main thread before any subject is fed.
 */
package com.dormeria.ui.screens.ride.rating

import com.dormeria.api.models.ApiRatingRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.payment.userMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle

/** Rating a finished ride: stars on each of its product's criteria, and a comment. */
class RatingViewModel @Inject constructor(
    private val rideId: String,
    getRatingCriteriaAction: GetRatingCriteriaAction,
    private val iokiService: IokiService,
) : AutoDisposingViewModel() {

    /**
     * Keeps the newest list, so ratingBars replays it, with changed stars, to a view that
     * subscribes later.
     */
    private val bars = BehaviorSubject.create<List<RatingBarData>>()
    /**
     * Starts true, so progress shows before the criteria arrive; doFinally turns it off on success
     * and on failure alike.
     */
    private val busy = BehaviorSubject.createDefault(true)
    private val errors = PublishSubject.create<TextRef>()
    private val done = PublishSubject.create<Unit>()
    private val trackEventMapper = RatingTrackEventMapper()

    init {
        // Both kinds of failure end in errors: a returned Result.Error and an exception thrown by
        // the action.
        disposables += rxSingle { getRatingCriteriaAction(rideId) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { busy.onNext(false) }
            .subscribe({ result ->
                when (result) {
                    is GetRatingCriteriaAction.Result.Success -> bars.onNext(result.ratingBars)
                    is GetRatingCriteriaAction.Result.Error -> errors.onNext(result.message)
                }
            }, { errors.onNext(it.userMessage()) })
    }

    /** Each criterion once, when loaded. */
    val ratingBars: Observable<List<RatingBarData>> = bars.take(1)
    val progressVisible: Observable<Boolean> = busy.distinctUntilChanged()
    val actionShowError: Observable<TextRef> = errors
    val actionDone: Observable<Unit> = done

    fun onRatingChanged(criteria: RatingCriteria, rating: Int) {
        // Before the list has loaded there is nothing to update and the change is only tracked.
        // Example: DRIVER_RATING set to 4 replaces that bar's rating and leaves the others as they
        // were.
        bars.value?.let { list -> bars.onNext(list.map { if (it.criteria == criteria) it.copy(rating = rating) else it }) }
        // The mapper may produce no event, and then nothing is tracked.
        trackEventMapper(Signal.SendTrackEvent(rating, criteria))?.let(::track)
    }

    /** Sends the stars given and [comment] for the ride as it is now. */
    fun onSubmit(comment: String) {
        // Bars left at 0 are not sent: driver at 4 and vehicle at 0 give {"driver_rating": 4}.
        // Before loading, the map is empty.
        val ratings = bars.value.orEmpty().filter { it.rating > 0 }.associate { it.criteria.apiName to it.rating }
        busy.onNext(true)
        // The ride is read first so that the request carries its current version; a blank comment
        // is sent as null, and a failure of either call goes to errors.
        disposables += iokiService.getRide(rideId).mapResultOrError()
            .flatMap { ride -> iokiService.rateRide(rideId, ApiRatingRequest(ride.version, ratings, comment.ifBlank { null })).mapResultOrError() }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { busy.onNext(false) }
            .subscribe({ done.onNext(Unit) }, { errors.onNext(it.userMessage()) })
    }
}
