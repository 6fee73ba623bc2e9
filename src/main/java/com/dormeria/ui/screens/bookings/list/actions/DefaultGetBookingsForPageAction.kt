/*
 * Loads one page of booked rides and turns it into Booking items, each with the set of extra
 * options the list can offer. Three sources are zipped: the ride page, the full product list, and
 * whether a current ride exists. A product error, or any error in the chain, ends as
 * Result.Failure. Each ride is matched to its product by id. Options then come from the ride's
 * tickets, receipts and support link, and from whether its product supports prebooking assistance.
 */
package com.dormeria.ui.screens.bookings.list.actions

import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.getPayment
import com.dormeria.domain.ride.models.getTicketsData
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.plugins.ride.CurrentRideRepository
import com.dormeria.ui.screens.bookings.ReBookingValidator
import com.dormeria.ui.screens.bookings.list.BookedRidesPage
import com.dormeria.ui.screens.bookings.list.BookedRidesProvider
import com.dormeria.ui.screens.bookings.list.Booking

import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import java.time.Duration
import java.time.Instant

import javax.inject.Inject

internal class DefaultGetBookingsForPageAction @Inject constructor(
    private val bookedRidesProvider: BookedRidesProvider,
    private val getAllProductsAction: GetAllProductsAction,
    private val currentRideRepository: CurrentRideRepository,
    private val bookingValidator: ReBookingValidator,
) : GetBookingsForPageAction {

    override fun invoke(page: Int, rideFilterType: ApiRideFilterType): Single<GetBookingsForPageAction.Result> {
        // Zip emits only after all three Singles succeed. If any one fails, the error goes
        // straight to onErrorReturn.
        return Singles.zip(
            bookedRidesProvider.getRides(page, rideFilterType),
            getAllProductsAction(),
            currentRideRepository.currentRide.map { it.isPresent }
        )
            .map { (bookedRidesPage, productsResult, hasCurrentRide) ->
                when (productsResult) {
                    is GetAllProductsAction.Result.Success -> mapToSuccessResult(
                        bookedRidesPage = bookedRidesPage,
                        products = productsResult.products,
                        hasCurrentRide = hasCurrentRide,
                    )
                    is GetAllProductsAction.Result.Error -> GetBookingsForPageAction.Result.Failure
                }
            }
            .onErrorReturn {
                // Logging is skipped unless error severity is enabled, but Failure is returned
                // either way.
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(this, "Cannot fetch booking list", it)
                }
                GetBookingsForPageAction.Result.Failure
            }
    }

    /**
     * A ride whose productId matches no product throws inside map, and onErrorReturn turns that
     * into Failure for the whole page.
     */
    private fun mapToSuccessResult(
        bookedRidesPage: BookedRidesPage,
        products: List<ApiProduct>,
        hasCurrentRide: Boolean,
    ): GetBookingsForPageAction.Result.Success {
        return GetBookingsForPageAction.Result.Success(
            bookings = bookedRidesPage.rides.map { ride ->
                val product = products.firstOrNull { it.id == ride.productId }!!
                // Every booking starts collapsed; expansion is not carried over from the response.
                Booking(
                    rideId = ride.id,
                    state = ride.state,
                    isExpanded = false,
                    pickup = ride.pickup,
                    origin = ride.origin,
                    destination = ride.destination,
                    broughtToYou = ride.getPayment(),
                    product = product,
                    moreOptions = createMoreOptions(
                        ride = ride,
                        hasCurrentRide = hasCurrentRide,
                        rideProduct = product,
                        products = products,
                    ),
                )
            },
            pageIndex = bookedRidesPage.page,
            isLastPage = bookedRidesPage.isLastPage
        )
    }

    private fun createMoreOptions(
        ride: ApiRideResponse,
        hasCurrentRide: Boolean,
        rideProduct: ApiProduct,
        products: List<ApiProduct>,
    ): Set<Booking.Option> {
        // No options at all are offered while a current ride exists, or when the validator flags
        // the ride against any product.
        if (!hasMoreOptions(ride, hasCurrentRide, products)) return emptySet()

        val ticketsOption = ride.getTicketsData()?.let { Booking.Option.Tickets(it) }
        // BookAgain and ReturnRide are always present here; Tickets is added only when the ride
        // has tickets data.
        val defaultMoreOptions = setOfNotNull(Booking.Option.BookAgain, Booking.Option.ReturnRide, ticketsOption)

        val rollingReservationsMoreOptions = if (rideProduct.supportsPrebookingUiAssistance) {
            // Tomorrow is shown for every product with prebooking assistance. OneWeek is shown
            // only if the ride's origin or destination time lies within the last seven days.
            setOfNotNull(Booking.Option.Tomorrow, Booking.Option.OneWeek.takeIf { oneWeekVisible(ride) })
        } else emptySet()

        // Receipts without a URL are dropped rather than shown as disabled entries.
        val receiptOptions = ride.receipts.mapNotNull { receipt ->
            receipt.url?.let { url ->
                Booking.Option.Receipt(
                    title = receipt.type.getDisplayName(),
                    url = url
                )
            }
        }

        val supportUri = ride.supportUri
        val supportOptions = if (supportUri == null) setOf() else setOf(
            Booking.Option.Support(
                url = supportUri
            )
        )

        // The parts are combined as sets, so equal options collapse into one.
        return defaultMoreOptions + rollingReservationsMoreOptions + receiptOptions + supportOptions
    }

    private fun hasMoreOptions(
        ride: ApiRideResponse,
        hasCurrentRide: Boolean,
        currentProducts: List<ApiProduct>
    ): Boolean = if (hasCurrentRide) {
        false
    } else {
        // With an empty product list, none returns true, so options are offered.
        currentProducts.none { product ->
            bookingValidator.isFixedStationsWithInvalidStationId(
                ride = ride,
                product = product
            )
        }
    }

    private fun oneWeekVisible(ride: ApiRideResponse): Boolean =
        ride.origin.time.isLessThanOneWeekInThePast() || ride.destination.time.isLessThanOneWeekInThePast()

    /**
     * A null time counts as not recent. For example, a time 3 days ago is after the cutoff of now
     * minus 7 days and gives true, and any future time also gives true.
     */
    private fun Instant?.isLessThanOneWeekInThePast(): Boolean = this?.let { this > Instant.now().minus(Duration.ofDays(7)) } ?: false
}
