/*
 * Keeps the stations list in the Searching state in step with the stream from getStationsAction.
 * registerPrime subscribes to that stream as an event source and wraps each emitted list in
 * NewStations. The reducer then copies the list into state without scheduling any action, and Unit
 * as the action type means this registrant performs none.
 */
package com.dormeria.feature.ride.creation.search.delegates

import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.search.SearchScope
import com.dormeria.feature.ride.creation.search.Searching
import com.dormeria.feature.ride.creation.search.actions.GetStationsAction
import com.dormeria.lib.knot.PrimeRegistrar
import de.halfbit.knot.CompositeKnot
import javax.inject.Inject

@SearchScope
class DefaultStationsDelegate @Inject constructor(
    private val getStationsAction: GetStationsAction
) : PrimeRegistrar<Searching> {

    override fun registerPrime(knot: CompositeKnot<Searching>) = knot.registerPrime<Change, Unit> {
        events {
            source {
                getStationsAction().map<Change> { Change.NewStations(it) }
            }
        }
        changes {
            // Each emission replaces the previous list whole, so an empty list clears the
            // stations.
            reduce<Change.NewStations> { change ->
                copy(stations = change.stations).only
            }
        }
    }

    private sealed class Change {
        data class NewStations(val stations: List<Location.Address>) : Change()
    }
}
