/*
 * Defines what the booked rides list screen works with: the row actions, the data of a ride's more
 * sheet, and the abstract view model whose streams carry pages, progress and one-off actions. The
 * factory builds the concrete view model from the app graph and starts it for one ride filter
 * before handing it out.
 */
package com.dormeria.ui.screens.bookings.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.dagger.component.AppComponent
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.bookings.list.actions.RideBookingRequest
import io.reactivex.Observable

/** The "more" sheet of one ride. */
data class MoreOptionParams(
    val rideId: String,
    val moreOptions: Set<Booking.Option>,
)

/** What the user does on a row of the list. */
sealed class BookingItemAction {
    data class Selected(val rideId: String) : BookingItemAction()
    data class MoreOptions(val params: MoreOptionParams) : BookingItemAction()
}

/** The booked rides of one kind, page by page. */
abstract class BookingListViewModel : AutoDisposingViewModel() {
    abstract val bookingPages: Observable<List<Booking>>
    abstract val progressBarVisible: Observable<Boolean>
    abstract val actionNavigateToRideCreation: Observable<RideBookingRequest>
    abstract val actionError: Observable<TextRef>
    abstract val actionNavigateToRideStatus: Observable<String>
    abstract val actionShowMoreOptions: Observable<MoreOptionParams>

    abstract fun onAction(action: BookingItemAction)
    abstract fun loadMoreItems()
    abstract fun refresh()
    abstract fun bookAgain(rideId: String)
    abstract fun bookReturnRide(rideId: String)
    abstract fun bookTomorrow(rideId: String)
    abstract fun bookInOneWeek(rideId: String)
}

/** Makes the list's view model for [rideFilterType] from the app's graph. */
class BookingListViewModelFactory(private val rideFilterType: ApiRideFilterType) : ViewModelProvider.Factory {

    /**
     * modelClass is not consulted: every request returns a DefaultBookingListViewModel. start runs
     * here, before the caller gets the instance, as every other call needs. A ViewModelProvider
     * calls create only when no instance is stored, so start runs once per view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AppComponent.getInstance().viewModelFactory.create(DefaultBookingListViewModel::class.java)
            .also { it.start(rideFilterType) } as T
}
