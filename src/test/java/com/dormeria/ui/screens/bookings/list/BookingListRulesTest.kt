/*
 * Checks two things about the booking list: which extra options each finished booking gets, and
 * how the list view model loads pages. `options` connects `DefaultGetBookingsForPageAction` to
 * inline fakes that each answer with one fixed value. It runs the action for page 0, blocks for
 * the answer and returns the option set of the single booking. The paging test drives
 * `DefaultBookingListViewModel` with a page action that records each requested page. Because
 * `@Before` routes the Rx main-thread scheduler to the trampoline, every emission arrives before
 * the next line runs.
 */
package com.dormeria.ui.screens.bookings.list

import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiReceipt
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.RidePayment
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.plugins.ride.CurrentRideRepository
import com.dormeria.ui.screens.bookings.ReBookingValidator
import com.dormeria.ui.screens.bookings.list.Booking.Option
import com.dormeria.ui.screens.bookings.list.actions.DefaultGetBookingsForPageAction
import com.dormeria.ui.screens.bookings.list.actions.GetBookingsForPageAction
import com.dormeria.ui.screens.bookings.list.actions.RideBookingRequest
import com.dormeria.utils.datetime.TimeProvider
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.optionalOf

class BookingListRulesTest {

    /**
     * Its id "p" matches the ride's `productId`, which lets the action pair each ride with this
     * product. Prebooking assistance is on by default, so the two time options can appear.
     */
    private val product = ApiProduct(id = "p", name = "Shuttle", timezone = ZoneId.of("Europe/Berlin"), supportsPrebookingUiAssistance = true)

    /**
     * `daysAgo` moves the origin time back from `Instant.now()`, so results depend on the wall
     * clock. `stationId` goes on both origin and destination. Of the two receipts, only the first
     * has a URL, and the first test expects only that one to become an `Option.Receipt`.
     */
    private fun ride(id: String = "r1", daysAgo: Long = 3, stationId: String? = null) = ApiRideResponse(
        id = id, version = 1, productId = "p", state = "completed",
        origin = ApiLocation(1.0, 2.0, stationId = stationId, time = Instant.now().minus(Duration.ofDays(daysAgo))),
        destination = ApiLocation(3.0, 4.0, stationId = stationId),
        receipts = listOf(ApiReceipt("https://r", ApiReceipt.Type.BOOKING), ApiReceipt(null, ApiReceipt.Type.CANCELLATION)),
        supportUri = "https://s", ticketUrl = "https://t",
    )

    /**
     * `products` is the product catalogue the action sees. `current` is what the repository
     * reports as the current ride.
     */
    private fun options(ride: ApiRideResponse, products: List<ApiProduct> = listOf(product), current: ApiRideResponse? = null): Set<Option> {
        val action = DefaultGetBookingsForPageAction(
            bookedRidesProvider = object : BookedRidesProvider {
                // Returns the same single ride for any page, so page 0 always yields exactly that
                // ride.
                override fun getRides(page: Int, filterType: ApiRideFilterType) = Single.just(BookedRidesPage(listOf(ride), page + 1, false))
            },
            getAllProductsAction = object : GetAllProductsAction {
                override fun invoke() = Single.just<GetAllProductsAction.Result>(GetAllProductsAction.Result.Success(products))
            },
            currentRideRepository = object : CurrentRideRepository {
                override val currentRide = Single.just(optionalOf(current))
            },
            bookingValidator = ReBookingValidator(),
        )
        // If the action returns anything other than `Success`, the cast throws and the test fails.
        // `single()` also fails unless exactly one booking came back.
        val result = action(0, ApiRideFilterType.FINISHED).blockingGet() as GetBookingsForPageAction.Result.Success
        return result.bookings.single().moreOptions
    }

    @Test
    fun optionsFollowTheRideTheProductAndTheCurrentRide() {
        // Baseline case: a ride from three days ago with no station and a product that supports
        // assistance, so every option is expected.
        val all = options(ride())
        // Options are compared in the order of their `order` field. Receipts are left out here and
        // checked on their own below.
        assertEquals(
            listOf(Option.BookAgain, Option.ReturnRide, Option.Tomorrow, Option.OneWeek, Option.Tickets(TicketData.WebTicket("https://t")), Option.Support("https://s")),
            all.filter { it !is Option.Receipt }.sortedBy { it.order },
        )
        // Only the booking receipt carries a URL, so only that one turns into an option.
        assertEquals(listOf("https://r"), all.filterIsInstance<Option.Receipt>().map { it.url })
        // A week or more ago: no "in one week"; without prebooking assistance: neither time option.
        assertEquals(false, Option.OneWeek in options(ride(daysAgo = 7)))
        val plain = options(ride(), listOf(product.copy(supportsPrebookingUiAssistance = false)))
        assertEquals(false, Option.Tomorrow in plain || Option.OneWeek in plain)
        // Nothing while another ride is current, or when a fixed-stations product no longer serves the stop.
        assertEquals(emptySet<Option>(), options(ride(), current = ride("r2")))
        // The product serves only stop "s1", so a ride at stop "gone" loses every option. The next
        // line shows that a ride at "s1" keeps them.
        assertEquals(emptySet<Option>(), options(ride(stationId = "gone"), listOf(product.copy(fixedStationIds = listOf("s1")))))
        assertEquals(true, options(ride(stationId = "s1"), listOf(product.copy(fixedStationIds = listOf("s1")))).isNotEmpty())
    }

    @Before
    fun mainThreadIsTheTestThread() {
        // Makes work scheduled on the Android main thread run right away on the calling thread, so
        // assertions see results without waiting.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * Builds a minimal booking with no options. Its origin (1.0, 2.0) and destination (3.0, 4.0)
     * are what the return-ride check below relies on.
     */
    private fun booking(id: String) = Booking(id, "completed", false, null, ApiLocation(1.0, 2.0), ApiLocation(3.0, 4.0), RidePayment.None, product, emptySet())

    @Test
    fun pagesAppendUntilTheLastAndRefreshStartsOver() {
        // Records every page the view model asks for, in the order it asks.
        val requested = mutableListOf<Int>()
        val viewModel = DefaultBookingListViewModel(
            getBookingsForPage = object : GetBookingsForPageAction {
                override fun invoke(page: Int, rideFilterType: ApiRideFilterType): Single<GetBookingsForPageAction.Result> {
                    requested += page
                    // Each page holds one booking, "r<page>". Page 1 reports itself as the last
                    // page.
                    return Single.just(GetBookingsForPageAction.Result.Success(listOf(booking("r$page")), page + 1, isLastPage = page == 1))
                }
            },
            timeProvider = TimeProvider(),
        )
        // Loading starts before the observers subscribe, so the checks read only the latest
        // emission of `bookingPages`.
        viewModel.start(ApiRideFilterType.FINISHED)
        val pages = viewModel.bookingPages.test()
        val creation = viewModel.actionNavigateToRideCreation.test()
        val errors = viewModel.actionError.test()

        // After start and three load-more calls, only pages 0 and 1 were requested. Once page 1
        // says it is the last, further calls request nothing.
        repeat(3) { viewModel.loadMoreItems() }
        assertEquals(listOf(0, 1), requested)
        assertEquals(listOf("r0", "r1"), pages.values().last().map { it.rideId })
        // Refresh starts again from page 0 and replaces the list instead of adding to it, so only
        // "r0" remains.
        viewModel.refresh()
        assertEquals(listOf("r0"), pages.values().last().map { it.rideId })

        // A return ride swaps the ends of "r0". Origin (1.0, 2.0) and destination (3.0, 4.0)
        // become origin (3.0, 4.0) and destination (1.0, 2.0).
        viewModel.bookReturnRide("r0")
        val request: RideBookingRequest = creation.values().single()
        assertEquals(ApiLocation(3.0, 4.0) to ApiLocation(1.0, 2.0), request.origin to request.destination)
        // An id that is not in the loaded pages produces exactly one error emission.
        viewModel.bookAgain("unknown")
        assertEquals(1, errors.valueCount())
    }
}
