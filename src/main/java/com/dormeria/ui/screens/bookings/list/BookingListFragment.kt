/*
 * Shows one filtered list of booked rides (active or finished) as a paged list that the user can
 * pull to refresh. The filter travels in the arguments bundle as an enum name and is parsed
 * lazily. It then builds the view model and selects which tracking events fire. onViewCreated sets
 * insets, tracks the screen, wires the views, subscribes to the view model streams and only then
 * asks for the first page; scrolling to the end asks for more. View model output comes back as
 * navigation to ride creation or ride status, error snackbars, or a bottom sheet of per-ride
 * options.
 */
package com.dormeria.ui.screens.bookings.list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.R
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.databinding.FragmentBookedRidesPageBinding
import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.getNavigator
import com.dormeria.lib.product.picker.dagger.ProductPickerComponent
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.lib.tracking.event.BookedRides
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.navigation.showTicketOrBottomOptions
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.bookings.list.actions.RideBookingRequest
import com.dormeria.ui.widgets.BottomOptionsBuilder
import com.dormeria.ui.widgets.createSnackbar
import com.dormeria.ui.widgets.showBottomOptions
import com.dormeria.utils.binding.bind

class BookingListFragment : IokiFragment<FragmentBookedRidesPageBinding>() {

    companion object {
        /**
         * Bundle key holding the filter's enum name, written by newInstance and read back by
         * rideFilterTypeArg.
         */
        private const val ARG_RIDE_SECTION = "ride_filter_section"

        /**
         * Stores the enum's name rather than the enum itself, so valueOf can restore it. The
         * fragment needs this argument, because rideFilterTypeArg fails without it.
         */
        fun newInstance(rideFilterType: ApiRideFilterType): BookingListFragment {
            val fragment = BookingListFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_RIDE_SECTION, rideFilterType.name)
            }
            return fragment
        }
    }

    /**
     * Lazy, so the arguments are read on first use rather than at construction. requireArguments
     * throws if no bundle was set, the !! throws if the key is absent, and valueOf throws on a
     * name that matches no constant.
     */
    private val rideFilterTypeArg: ApiRideFilterType by lazy {
        ApiRideFilterType.valueOf(requireArguments().getString(ARG_RIDE_SECTION)!!)
    }

    /**
     * The factory receives the filter, so the view model loads only the rides of this page's
     * filter.
     */
    private val viewModel: BookingListViewModel by viewModels {
        BookingListViewModelFactory(rideFilterTypeArg)
    }
    /**
     * Item actions from the list go straight to viewModel.onAction. Being a lazy fragment field,
     * one adapter serves the fragment for its whole lifetime.
     */
    private val bookingsAdapter: BookingListAdapter by lazy {
        BookingListAdapter(viewModel::onAction)
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentBookedRidesPageBinding =
        FragmentBookedRidesPageBinding::inflate

    /**
     * Subscribes to every view model stream. onViewCreated calls it after bindView and before the
     * first loadMoreItems, so results of that load reach the adapter.
     */
    private fun bind(viewModel: BookingListViewModel) {
        bind(viewModel.bookingPages) {
            bookingsAdapter.setRideListItems(it)
        }

        // The swipe-refresh spinner doubles as the loading indicator; its state simply mirrors
        // progressBarVisible.
        bind(viewModel.progressBarVisible) {
            binding.swipeRefresh.isRefreshing = it
        }

        // The booking's product is saved in the picker first, and the ride creation workflow is
        // opened only after that.
        bind(viewModel.actionNavigateToRideCreation) {
            selectProduct(it.product)
            navigateToRideCreation(it)
        }

        bind(viewModel.actionError) {
            // createSnackbar may return null, in which case the error is not shown.
            createSnackbar(it)?.show()
        }

        bind(viewModel.actionNavigateToRideStatus) {
            // Any filter other than ACTIVE is tracked as finished; the same rule applies to every
            // tracking branch below.
            if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                track(BookedRides.ActiveCtaTap)
            } else {
                track(BookedRides.FinishedCtaTap)
            }
            navigateToRideStatus(it)
        }

        bind(viewModel.actionShowMoreOptions) {
            if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                track(BookedRides.ActiveMoreCtaTap)
            } else {
                track(BookedRides.FinishedMoreCtaTap)
            }
            showBottomOptions(optionsParams = it)
        }
    }

    /**
     * saveSelectedProductAction returns a function, which is invoked at once with the product.
     */
    private fun selectProduct(product: ApiProduct) {
        ProductPickerComponent.getInstance().saveSelectedProductAction()(product)
    }

    /**
     * Turns a rebooking request into a creation destination whose origin and destination are
     * already confirmed points. A request without a bookingTime yields a null bookingTime setting;
     * one with a time yields a fixed time carrying the request's lounge as preferredLoungeId.
     */
    private fun navigateToRideCreation(bookingRequest: RideBookingRequest) {
        val originSetting = Setting.Confirmed(
            Point(
                lat = bookingRequest.origin.lat,
                lng = bookingRequest.origin.lng
            )
        )
        val destinationSetting = Setting.Confirmed(
            Point(
                lat = bookingRequest.destination.lat,
                lng = bookingRequest.destination.lng
            )
        )

        val bookingTimeSetting = bookingRequest.bookingTime?.let {
            Setting.Confirmed(
                BookingTime.Fixed(
                    dateTime = it,
                    preferredLoungeId = bookingRequest.lounge
                )
            )
        }

        val destinationRideCreation = Destination.Ride.Creation(
            origin = originSetting,
            destination = destinationSetting,
            bookingTime = bookingTimeSetting
        )

        // Uses replaceAllWorkflows instead of navigateTo, handing the navigator a whole new ride
        // creation workflow.
        getNavigator().replaceAllWorkflows(destinationRideCreation)
    }

    private fun navigateToRideStatus(rideId: String) {
        getNavigator().navigateTo(Destination.Ride.Status(rideId, true))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fits the list to the window insets; when a bottom inset is given, the list gets an extra
        // 12dp at the bottom.
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.recyclerView) {
                updateMarginPadding(
                    bottomWhenInsetGiven = 12.dp
                )
            }
        }.build()
        if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
            track(Screen.BookedRidesActive)
        } else {
            track(Screen.BookedRidesFinished)
        }
        // Views are wired before subscribing, so the adapter and refresh listener exist when the
        // first values arrive.
        bindView()
        bind(viewModel)
        viewModel.loadMoreItems()
    }

    private fun bindView() {
        // The empty view stands in for the list when the adapter has no items.
        binding.recyclerView.setEmptyView(binding.emptyView)
        binding.recyclerView.adapter = bookingsAdapter
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger paging; upward scrolls and zero-delta layout
                // passes are ignored.
                if (dy > 0) { // check for scroll down
                    // Assumes the list uses a LinearLayoutManager; any other layout manager makes
                    // this cast throw.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    // The end counts as reached once the visible children plus the first visible
                    // position cover every item. For example, 5 visible, first visible at 15 and
                    // 20 in total gives 20 >= 20, so the next page is requested.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        // end has been reached
                        if (pastVisibleItems >= 0) {
                            viewModel.loadMoreItems()
                        }
                    }
                }
            }
        })
    }

    /**
     * Adds a closing action to the option sheet, which only records the close tap for the current
     * filter.
     */
    private fun showBottomOptions(optionsParams: MoreOptionParams) {
        showBottomOptions {
            buildOptions(optionsParams)
            action {
                setOnClick {
                    if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                        track(BookedRides.Active.CloseCtaTap)
                    } else {
                        track(BookedRides.Past.CloseCtaTap)
                    }
                }
            }
        }
    }

    private fun BottomOptionsBuilder.buildOptions(moreOptionParams: MoreOptionParams) {
        // Options appear in ascending order; sortedBy is stable, so options with equal order keep
        // their list order.
        moreOptionParams.moreOptions.sortedBy { it.order }
            .forEach { option ->
                option {
                    // BookAgain, ReturnRide, Tomorrow and OneWeek are matched by equality and act
                    // on the ride id. Tickets, Receipt and Support are matched by type and carry
                    // their own data.
                    when (option) {
                        Booking.Option.BookAgain -> {
                            setTextId(R.string.booked_ride_book_again)
                            setIconId(R.drawable.ic_booking_book_again)
                            setOnClick {
                                if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                                    track(BookedRides.Active.RebookCtaTap)
                                } else {
                                    track(BookedRides.Past.RebookCtaTap)
                                }
                                // The rebooking result comes back through
                                // actionNavigateToRideCreation, bound above.
                                viewModel.bookAgain(moreOptionParams.rideId)
                            }
                        }
                        Booking.Option.ReturnRide -> {
                            setTextId(R.string.booked_ride_book_return_ride)
                            setIconId(R.drawable.ic_booking_returning_ride)
                            setOnClick {
                                if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                                    track(BookedRides.Active.ReturnCtaTap)
                                } else {
                                    track(BookedRides.Past.ReturnCtaTap)
                                }
                                viewModel.bookReturnRide(moreOptionParams.rideId)
                            }
                        }
                        Booking.Option.Tomorrow -> {
                            setTextId(R.string.booked_ride_book_tomorrow)
                            setIconId(R.drawable.ic_booking_book_tomorrow)
                            setOnClick {
                                if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                                    track(BookedRides.Active.TomorrowCtaTap)
                                } else {
                                    track(BookedRides.Past.TomorrowCtaTap)
                                }
                                viewModel.bookTomorrow(moreOptionParams.rideId)
                            }
                        }
                        Booking.Option.OneWeek -> {
                            setTextId(R.string.booked_ride_book_in_one_week)
                            setIconId(R.drawable.ic_booking_book_in_one_week)
                            setOnClick {
                                if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                                    track(BookedRides.Active.WeekCtaTap)
                                } else {
                                    track(BookedRides.Past.WeekCtaTap)
                                }
                                viewModel.bookInOneWeek(moreOptionParams.rideId)
                            }
                        }
                        is Booking.Option.Tickets -> {
                            setTextId(R.string.common_ticket)
                            setIconId(R.drawable.ic_ticket)
                            setOnClick {
                                // This tap is always tracked as a past-ride event, whatever the
                                // filter.
                                track(BookedRides.Past.PtCtaTap)
                                val ticketData = option.tickets
                                // Tickeos tickets go through showTicketOrBottomOptions, and web
                                // tickets open the ticketing screen with their URL. Any other
                                // ticket type does nothing after tracking.
                                if (ticketData is TicketData.TickeosTickets) {
                                    showTicketOrBottomOptions(ticketData)
                                } else if (ticketData is TicketData.WebTicket) {
                                    getNavigator()
                                        .navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket(ticketData.url)))
                                }
                            }
                        }
                        is Booking.Option.Receipt -> {
                            // The receipt label comes from the option's own title rather than a
                            // string resource.
                            setText(option.title)
                            setIconId(R.drawable.ic_receipt)
                            setOnClick {
                                track(BookedRides.Past.ReceiptCtaTap)
                                // Hands the receipt URL to whichever app handles ACTION_VIEW for
                                // it.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(option.url)))
                            }
                        }
                        is Booking.Option.Support -> {
                            setTextId(R.string.booked_ride_support)
                            setIconId(R.drawable.ic_info_outline)
                            setOnClick {
                                if (rideFilterTypeArg == ApiRideFilterType.ACTIVE) {
                                    track(BookedRides.Active.SupportCtaTap)
                                } else {
                                    track(BookedRides.Past.SupportCtaTap)
                                }
                                // Support opens its URL through ACTION_VIEW, just as the receipt
                                // does.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(option.url)))
                            }
                        }
                        else -> Unit
                    }
                }
            }
    }
}
