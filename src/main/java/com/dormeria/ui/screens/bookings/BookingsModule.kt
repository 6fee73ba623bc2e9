/*
 * Dagger bindings for the booked rides list. Each interface the list uses is bound to its default
 * class, and the list's view model enters the view model map under its concrete class.
 */
package com.dormeria.ui.screens.bookings

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.plugins.ride.CurrentRideRepository
import com.dormeria.plugins.ride.DefaultCurrentRideRepository
import com.dormeria.ui.screens.bookings.list.BookedRidesProvider
import com.dormeria.ui.screens.bookings.list.DefaultBookedRidesProvider
import com.dormeria.ui.screens.bookings.list.DefaultBookingListViewModel
import com.dormeria.ui.screens.bookings.list.actions.DefaultGetBookingsForPageAction
import com.dormeria.ui.screens.bookings.list.actions.GetBookingsForPageAction
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/** The booked rides list's part of the app's graph. */
@Module
internal abstract class BookingsModule {

    @Binds
    abstract fun bookedRidesProvider(provider: DefaultBookedRidesProvider): BookedRidesProvider

    @Binds
    abstract fun currentRideRepository(repository: DefaultCurrentRideRepository): CurrentRideRepository

    @Binds
    abstract fun getBookingsForPageAction(action: DefaultGetBookingsForPageAction): GetBookingsForPageAction

    /**
     * Keyed by the concrete class, which is the class BookingListViewModelFactory asks the app's
     * view model factory for.
     */
    @Binds @IntoMap @ViewModelKey(DefaultBookingListViewModel::class)
    abstract fun bookingList(viewModel: DefaultBookingListViewModel): ViewModel
}
