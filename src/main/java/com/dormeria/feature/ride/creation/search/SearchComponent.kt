/*
 * Declares the Dagger subcomponent for one search screen. It is created through Factory with the
 * Lounge being searched for, so any class in this graph can inject that lounge. SearchModule binds
 * the default actions, delegates and favourites repository. It also provides one Knot state
 * container per component, starting from an empty Searching and observed on the main thread. Both
 * delegates go into a set of PrimeRegistrar<Searching>. The snackbar queue and the knot are scoped
 * to the component, so everyone inside the component shares one of each. The places client and the
 * favourites storage are made anew each time they are injected.
 */
package com.dormeria.feature.ride.creation.search

import android.content.Context
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.search.actions.DefaultFindPlacesAction
import com.dormeria.feature.ride.creation.search.actions.DefaultGetStationsAction
import com.dormeria.feature.ride.creation.search.actions.DefaultResolvePlaceAction
import com.dormeria.feature.ride.creation.search.actions.FindPlacesAction
import com.dormeria.feature.ride.creation.search.actions.GetStationsAction
import com.dormeria.feature.ride.creation.search.actions.ResolvePlaceAction
import com.dormeria.feature.ride.creation.search.delegates.DefaultSelectDelegate
import com.dormeria.feature.ride.creation.search.delegates.DefaultStationsDelegate
import com.dormeria.feature.ride.creation.search.delegates.SelectDelegate
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.local.storage.PersistedValue
import com.dormeria.lib.local.storage.SharedPreferencesPersistedValue
import com.dormeria.lib.places.GooglePlacesRxClient
import com.dormeria.lib.places.GooglePlacesRxClientImpl
import com.dormeria.textref.TextRef
import com.google.android.libraries.places.api.Places
import dagger.Binds
import dagger.BindsInstance
import dagger.Module
import dagger.Provides
import dagger.Subcomponent
import dagger.multibindings.IntoSet
import de.halfbit.knot.CompositeKnot
import de.halfbit.knot.compositeKnot
import io.reactivex.android.schedulers.AndroidSchedulers

/** The graph of one search screen, for the origin ([Lounge.Departure]) or the destination. */
@SearchScope
@Subcomponent(modules = [SearchModule::class])
interface SearchComponent {

    fun viewModel(): SearchViewModel

    @Subcomponent.Factory
    interface Factory {
        /**
         * Bound as an instance, so the lounge needs no provider of its own.
         */
        fun create(@BindsInstance lounge: Lounge): SearchComponent
    }
}

@Module
internal abstract class SearchModule {

    @Binds abstract fun selectDelegate(delegate: DefaultSelectDelegate): SelectDelegate
    @Binds abstract fun favoritesRepository(repository: SharedPreferencesFavoritesRepository): FavoritesRepository
    @Binds abstract fun findPlacesAction(action: DefaultFindPlacesAction): FindPlacesAction
    @Binds abstract fun resolvePlaceAction(action: DefaultResolvePlaceAction): ResolvePlaceAction
    @Binds abstract fun getStationsAction(action: DefaultGetStationsAction): GetStationsAction

    /**
     * Multibinding: both delegates are added to one Set<PrimeRegistrar<Searching>>, and whoever
     * injects that set gets both.
     */
    @Binds @IntoSet abstract fun selectPrime(delegate: DefaultSelectDelegate): PrimeRegistrar<Searching>
    @Binds @IntoSet abstract fun stationsPrime(delegate: DefaultStationsDelegate): PrimeRegistrar<Searching>

    companion object {
        // Scoped, so every injection within one component gets the same state, and state changes
        // are delivered on the main thread.
        @Provides
        @SearchScope
        fun knot(): CompositeKnot<Searching> = compositeKnot {
            state {
                initial = Searching()
                observeOn = AndroidSchedulers.mainThread()
            }
        }

        /** Messages for the screen's snackbar. */
        @Provides
        @SearchScope
        fun snackbars() = EventQueue<TextRef>()

        /** The favourites, kept as JSON in the app's preferences. */
        @Provides
        fun favorites(context: Context): PersistedValue<String> =
            SharedPreferencesPersistedValue(context.getSharedPreferences("favorites", Context.MODE_PRIVATE), "address_favorites")

        // Unscoped, so each injection creates a new client from the Places SDK.
        @Provides
        fun places(context: Context): GooglePlacesRxClient = GooglePlacesRxClientImpl(Places.createClient(context))
    }
}
