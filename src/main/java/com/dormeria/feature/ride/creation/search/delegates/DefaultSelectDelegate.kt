/*
 * Bridges search-screen selections into the shared Searching knot and out to listeners. A selected
 * place id becomes a Selected change, whose reducer schedules a Resolve action. That action runs
 * resolvePlaceAction and feeds back either Resolved or ResolutionFailed. Resolved addresses and
 * directly chosen stations both leave through actionLocationSelected, and failures enqueue a
 * snackbar text. The Selected change pushed by onPlaceSelected is handled only by the reducers
 * that registerPrime adds to the knot.
 */
package com.dormeria.feature.ride.creation.search.delegates

import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.search.SearchScope
import com.dormeria.feature.ride.creation.search.Searching
import com.dormeria.feature.ride.creation.search.actions.ResolvePlaceAction
import com.dormeria.lib.event.EventPublisher
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject

@SearchScope
class DefaultSelectDelegate @Inject constructor(
    private val knot: CompositeKnot<Searching>,
    private val resolvePlaceAction: ResolvePlaceAction,
    private val snackbarEvents: EventQueue<TextRef>
) : SelectDelegate, PrimeRegistrar<Searching> {

    private val goBack = EventPublisher.create<Unit>()
    override val actionGoBack: Observable<Unit> = goBack.events

    private val locationSelected = EventPublisher.create<Location.Address>()
    override val actionLocationSelected: Observable<Location.Address> = locationSelected.events

    override fun registerPrime(knot: CompositeKnot<Searching>) = knot.registerPrime<Change, Action> {
        changes {
            // State stays unchanged; the only effect is a Resolve action carrying the same place
            // id.
            reduce<Change.Selected> { change ->
                this + Action.Resolve(change.placeId)
            }
            // Publishing happens as a side effect inside the reducer, and the state is returned
            // unchanged.
            reduce<Change.Resolved> { change ->
                locationSelected.accept(change.location)
                only
            }
            reduce<Change.ResolutionFailed> {
                snackbarEvents.enqueue(TextRef.stringRes(R.string.search_place_resolution_failed))
                only
            }
        }
        actions {
            perform<Action.Resolve> {
                // switchMapSingle drops a resolution still in flight when a newer Resolve arrives,
                // so picking place A and then quickly place B yields only B's result. Errors
                // become ResolutionFailed, so one failed lookup does not end the action stream.
                switchMapSingle { action ->
                    resolvePlaceAction(action.placeId)
                        .map<Change> { Change.Resolved(it) }
                        .onErrorReturnItem(Change.ResolutionFailed)
                }
            }
        }
    }

    override fun onPlaceSelected(placeId: String) {
        knot.change.accept(Change.Selected(placeId))
    }

    /**
     * Stations already carry a full address, so they skip resolution and are published at once.
     */
    override fun onStationSelected(station: Location.Address) {
        locationSelected.accept(station)
    }

    /**
     * No state change here; subscribers to actionGoBack decide what going back means.
     */
    override fun onChooseOnMapClicked() {
        goBack.accept(Unit)
    }

    /**
     * Because these types are private, only this delegate can emit or reduce these changes and
     * actions on the shared knot.
     */
    private sealed class Change {
        data class Selected(val placeId: String) : Change()
        data class Resolved(val location: Location.Address) : Change()
        object ResolutionFailed : Change()
    }

    private sealed class Action {
        data class Resolve(val placeId: String) : Action()
    }
}
