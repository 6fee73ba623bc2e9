/*
 * Sits between the search screen's rows and its outputs. The on… methods take a pick, and the two
 * streams tell the screen to return an address or to go back.
 */
package com.dormeria.feature.ride.creation.search.delegates

import com.dormeria.feature.ride.creation.domain.Location
import io.reactivex.Observable

/** Picking a row of the search: a place or a station becomes the address, "choose on map" goes back. */
interface SelectDelegate {
    val actionGoBack: Observable<Unit>
    val actionLocationSelected: Observable<Location.Address>
    fun onPlaceSelected(placeId: String)
    fun onStationSelected(station: Location.Address)
    fun onChooseOnMapClicked()
}
