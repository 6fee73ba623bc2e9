/*
 * Keeps the ride-creation state in step with the selected product. At startup, an injected product
 * id is stored as the selection before the selected-product stream is watched; without an id, the
 * stream is watched straight away. Each successful selection is paired with a recommended map
 * viewport and sent as one change. The reducer turns a Starting state into Ready, going to either
 * the booking step or the time step. In a Ready state, the product is swapped and the step is
 * reset to an empty time step.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.models.ApiProduct
import com.dormeria.feature.ride.creation.ProductId
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.GetRecommendedMapViewportAction
import com.dormeria.feature.ride.creation.actions.UpdateSelectedProductAction
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.PointsOfInterestData
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.map
import com.dormeria.feature.ride.creation.utils.mapViewportFrom
import com.dormeria.feature.ride.creation.utils.toBoundingBox
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.product.picker.action.GetSelectedProductAction
import de.halfbit.knot.CompositeKnot
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxCompletable

@RideCreationScope
internal class DefaultProductDelegate
/**
 * productId may be null, and it decides whether the event source writes a selection before it
 * reads one.
 */
@Inject constructor(
    @ProductId private val productId: String?,
    private val getSelectedProductAction: GetSelectedProductAction,
    private val getRecommendedMapViewportAction: GetRecommendedMapViewportAction,
    private val updateSelectedProductAction: UpdateSelectedProductAction
) : PrimeRegistrar<State> {

    // There is a single change variant, so each state update from this delegate means a new
    // product together with its viewport.
    private sealed class Change {
        data class NewProduct(
            val product: ApiProduct,
            val recommendedMapViewport: MapViewport.CenterOnPoint
        ) : Change()
    }

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            events {
                source {
                    // The selected-product stream is subscribed only after this Completable
                    // finishes. If the update fails, andThen never subscribes and the error ends
                    // the source.
                    val updateProduct = productId?.let { updateSelectedProduct(it) } ?: Completable.complete()
                    updateProduct.andThen(
                        getSelectedProductAction()
                            .ofType(GetSelectedProductAction.Result.Success::class.java)
                            .switchMapSingle { (product) ->
                                getRecommendedMapViewportAction(product)
                                    .map { viewport -> Change.NewProduct(product, viewport) }
                            }
                    )
                }
            }
            changes {
                reduce<Change.NewProduct> { change ->
                    val product = change.product
                    // This is null when the product has no bounding box, and then the later
                    // fallbacks decide the viewport.
                    val mapViewportFromProductBoundingBox = product.boundingBox
                        ?.let { MapViewport.FitBoundingBox(it.toBoundingBox()) }
                    val recommendedMapViewport = change.recommendedMapViewport

                    when (this) {

                        is State.Starting -> {
                            // The viewport is chosen in this order: origin (with the optional
                            // destination, at the recommended zoom), then the product's bounding
                            // box, then the current viewport. For example, with no origin and a
                            // product that has a box, the result is FitBoundingBox.
                            val mapViewport = origin?.let {
                                mapViewportFrom(
                                    it.value,
                                    destination?.value,
                                    recommendedMapViewport.zoom
                                )
                            } ?: mapViewportFromProductBoundingBox ?: this.mapViewport

                            // These locals shadow the state's origin and destination, so
                            // this.origin is written out explicitly. The viewport above already
                            // used the unwrapped values.
                            val origin = this.origin?.map { Location.Raw(it) }
                            val destination = this.destination?.map { Location.Raw(it) }

                            // A known ride with a chosen solution goes straight to booking
                            val step: Step = if (rideId != null && solutionId != null) {
                                // Both ids must be non-null. The product's
                                // supportsMultipleBookingSolutions value is carried into the
                                // booking step.
                                Step.Booking(
                                    null,
                                    mapViewport,
                                    rideId,
                                    solutionId,
                                    null,
                                    product.supportsMultipleBookingSolutions
                                )
                            } else {
                                // The recommended viewport is kept as fallbackLocationViewport,
                                // next to whichever viewport was chosen above.
                                Step.Time(bookingTime,
                                    origin,
                                    destination,
                                    options = null,
                                    mapViewport = mapViewport,
                                    fallbackLocationViewport = recommendedMapViewport)
                            }

                            // mapMovement and userLocationData come over from the Starting state,
                            // and points of interest start empty.
                            State.Ready(
                                mapMovement,
                                userLocationData,
                                product,
                                step,
                                PointsOfInterestData()
                            ).only
                        }

                        is State.Ready -> {
                            // Selecting another product while Ready throws away the origin,
                            // destination, time and options. The viewport falls back to the
                            // current one when the product has no bounding box.
                            copy(
                                product = product,
                                step = Step.Time(
                                    null,
                                    null,
                                    null,
                                    null,
                                    (mapViewportFromProductBoundingBox ?: mapViewport),
                                    recommendedMapViewport
                                ),
                                pointsOfInterestData = PointsOfInterestData()
                            ).only
                        }
                    }
                }
            }
        }
    }

    // Unconfined starts the suspending update on the subscribing thread, and andThen waits for it
    // to finish.
    private fun updateSelectedProduct(productId: String): Completable = rxCompletable(
        context = Dispatchers.Unconfined,
        block = { updateSelectedProductAction(productId) }
    )
}
