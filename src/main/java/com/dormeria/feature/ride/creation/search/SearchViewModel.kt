/*
 * Runs a small Knot state machine over Searching. Typed text goes in as a Query change, which
 * stores the text and fires a Find action, and the places found come back as a Found change.
 * Saving a favourite is a side effect that goes to the repository. results combines the state with
 * the stored favourites to build the rows the screen shows. Primes from the injected set join the
 * same machine before compose starts it, and a picked row is handed to SelectDelegate.
 */
package com.dormeria.feature.ride.creation.search

import androidx.lifecycle.ViewModel
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.search.actions.FindPlacesAction
import com.dormeria.feature.ride.creation.search.delegates.SelectDelegate
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.places.model.Prediction
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject

/**
 * The search for an origin or a destination by text: "choose on map", the product's stations and,
 * for the typed text, the places found (with nothing typed, the favourites). A picked row leaves as
 * an address.
 */
@SearchScope
class SearchViewModel @Inject internal constructor(
    private val knot: CompositeKnot<Searching>,
    primes: Set<@JvmSuppressWildcards PrimeRegistrar<Searching>>,
    private val selectDelegate: SelectDelegate,
    private val favoritesRepository: FavoritesRepository,
    private val findPlacesAction: FindPlacesAction,
    internal val snackbars: EventQueue<TextRef>,
) : ViewModel() {

    /**
     * Inputs to the reducer. Only this view model creates them, so the screen changes the state
     * only through the on… methods.
     */
    private sealed class Change {
        data class Query(val query: String) : Change()
        data class Found(val predictions: List<Prediction>) : Change()
        data class AddFavorite(val placeId: String, val name: String) : Change()
    }

    private sealed class Action {
        data class Find(val query: String) : Action()
        data class SaveFavorite(val favorite: AddressFavorite) : Action()
    }

    init {
        knot.registerPrime<Change, Action> {
            changes {
                // Every keystroke stores the text and starts a search, even when the text is
                // blank. The Find performer answers blank text with an empty list and makes no
                // request.
                reduce<Change.Query> { change -> copy(query = change.query) + Action.Find(change.query) }
                // Replaces the predictions wholesale, so an empty list clears the places shown.
                reduce<Change.Found> { change -> copy(predictions = change.predictions).only }
                // A favourite keeps the address of the place as it was found; with no name given, the place's.
                reduce<Change.AddFavorite> { change ->
                    val prediction = predictions.find { it.placeId == change.placeId } ?: return@reduce only
                    // Example: a name of "  " trims to empty, so the prediction's primary text
                    // becomes the name.
                    val name = change.name.trim().ifEmpty { prediction.primaryText.toString() }
                    // The state is kept as it is, and only the save action is emitted.
                    this + Action.SaveFavorite(AddressFavorite(change.placeId, name, prediction.secondaryText.toString()))
                }
            }
            actions {
                // Only the places for the latest text count; a failed search finds nothing.
                perform<Action.Find> {
                    // switchMapSingle drops a search that is still running when a newer Find
                    // arrives. A slow answer for "ma" therefore can't overwrite the answer for
                    // "main".
                    switchMapSingle { action ->
                        (if (action.query.isBlank()) Single.just(emptyList()) else findPlacesAction(action.query))
                            .onErrorReturnItem(emptyList())
                            .map<Change> { Change.Found(it) }
                    }
                }
                // Saving runs as a side effect. results picks up the new favourite through
                // favoritesRepository.items, not through the state.
                watch<Action.SaveFavorite> { action -> favoritesRepository.add(action.favorite) }
            }
        }
        // Every prime registers before compose, so the machine starts with all its reducers and
        // actions in place.
        primes.forEach { it.registerPrime(knot) }
        knot.compose()
    }

    /** The rows: "choose on map", the stations whose name holds the text, then the places. */
    internal val results: Observable<List<SearchResult>> = Observables.combineLatest(knot.state, favoritesRepository.items) { state, favorites ->
        val stations = state.stations
            .filter { it.locationName.contains(state.query.trim(), ignoreCase = true) }
            .map { SearchResult.Station(it) }
        // An empty trimmed text is contained in every name, so all stations show when nothing is
        // typed. With blank text the place rows are the favourites, all marked as favourite.
        // Otherwise each prediction is marked when its placeId is among the favourites.
        val places = if (state.query.isBlank()) {
            favorites.map { SearchResult.Places(it.placeId, it.name, it.address, favorite = true) }
        } else {
            state.predictions.map { prediction ->
                SearchResult.Places(prediction.placeId, prediction.primaryText, prediction.secondaryText, favorites.any { it.placeId == prediction.placeId })
            }
        }
        // The map row always comes first, so a list that is emitted is never empty. combineLatest
        // emits nothing until both the state and the favourites have emitted at least once.
        listOf(SearchResult.ChooseOnMap) + stations + places
    }

    internal val actionGoBack: Observable<Unit> = selectDelegate.actionGoBack
    internal val actionLocationSelected: Observable<Location.Address> = selectDelegate.actionLocationSelected

    fun onQueryChanged(query: String) = knot.change.accept(Change.Query(query))

    /**
     * The name may be blank, in which case the reducer uses the place's primary text.
     */
    fun onFavoriteAdded(placeId: String, name: String) = knot.change.accept(Change.AddFavorite(placeId, name))

    /**
     * Removal skips the state machine and goes straight to the repository. results reflects it
     * through the favourites stream.
     */
    fun onFavoriteRemoved(placeId: String) = favoritesRepository.remove(placeId)

    fun onPlaceSelected(placeId: String) = selectDelegate.onPlaceSelected(placeId)

    fun onStationSelected(station: Location.Address) = selectDelegate.onStationSelected(station)

    fun onChooseOnMapClicked() = selectDelegate.onChooseOnMapClicked()

    /**
     * Disposing the knot ends its running search and save subscriptions.
     */
    override fun onCleared() = knot.dispose()
}
