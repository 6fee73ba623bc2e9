/*
 * Computes a close-up viewport for a product: the centre of its bounding box, or IOKI_HQ when the
 * product has no box, always at RECOMMENDED_ZOOM.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.api.models.ApiProduct
import com.dormeria.feature.ride.creation.IOKI_HQ
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.utils.getCenter
import com.dormeria.feature.ride.creation.utils.toBoundingBox
import com.dormeria.feature.ride.creation.utils.toMapViewport
import io.reactivex.Single
import javax.inject.Inject

/** Where the map looks when the flow has no place yet: the middle of the product's region, close up. */
interface GetRecommendedMapViewportAction {
    operator fun invoke(product: ApiProduct): Single<MapViewport.CenterOnPoint>
}

class DefaultGetRecommendedMapViewportAction @Inject constructor() : GetRecommendedMapViewportAction {
    /**
     * fromCallable runs the computation only on subscription, on the subscriber's scheduler.
     */
    override fun invoke(product: ApiProduct): Single<MapViewport.CenterOnPoint> = Single.fromCallable {
        // The box is wrapped in a FitBoundingBox only so that getCenter can be reused on it.
        val center = product.boundingBox?.let { MapViewport.FitBoundingBox(it.toBoundingBox()).getCenter() } ?: IOKI_HQ
        center.toMapViewport(RECOMMENDED_ZOOM)
    }

    private companion object {
        /**
         * Zoom level passed to the map, the same for every product.
         */
        const val RECOMMENDED_ZOOM = 16f
    }
}
