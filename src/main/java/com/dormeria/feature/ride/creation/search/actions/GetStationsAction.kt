/*
 * Loads the stations of the product the user has picked and follows each change of product. A
 * product without fixed station ids gets no stations and causes no request. Each station from the
 * service becomes an address that keeps its station id.
 */
package com.dormeria.feature.ride.creation.search.actions

import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.lib.product.picker.action.GetSelectedProductAction
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

/** The stations of the selected product; none for a product that drives anywhere in its area. */
interface GetStationsAction {
    operator fun invoke(): Observable<List<Location.Address>>

    /** The stations of [product]. */
    operator fun invoke(product: ApiProduct): Single<List<Location.Address>>
}

class DefaultGetStationsAction @Inject constructor(
    private val getSelectedProductAction: GetSelectedProductAction,
    private val iokiService: IokiService,
) : GetStationsAction {

    /**
     * Only successful product results pass. switchMapSingle drops the request for an earlier
     * product once another product is selected.
     */
    override fun invoke(): Observable<List<Location.Address>> =
        getSelectedProductAction()
            .ofType(GetSelectedProductAction.Result.Success::class.java)
            .switchMapSingle { (product) -> invoke(product) }

    override fun invoke(product: ApiProduct): Single<List<Location.Address>> =
        if (product.fixedStationIds == null) {
            // A product with null fixedStationIds gets an empty list without a call to the
            // service.
            Single.just(emptyList())
        } else {
            // Any result other than Success yields an empty list rather than an error.
            iokiService.getStations(product.id).map { result -> (result as? Result.Success)?.data.orEmpty().map { it.toStation() } }
        }

    /**
     * The name falls back to the station's name, and then to empty.
     */
    private fun ApiLocation.toStation() = Location.Address(
        point = Point(lat, lng),
        locationName = locationName ?: station?.name.orEmpty(),
        streetName = streetName,
        streetNumber = streetNumber,
        postalCode = postalCode,
        city = city,
        stationId = stationId,
    )
}
