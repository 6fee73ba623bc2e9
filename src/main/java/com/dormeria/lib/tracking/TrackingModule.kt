/*
 * Puts both tracking view models into the ViewModel map keyed by class, so the app's view model
 * factory can build them with their injected dependencies.
 */
package com.dormeria.lib.tracking

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.lib.tracking.primer.TrackingChoiceViewModel
import com.dormeria.lib.tracking.primer.TrackingPrimerViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/** The tracking choice's part of the app's graph. */
@Module
internal abstract class TrackingModule {

    @Binds @IntoMap @ViewModelKey(TrackingChoiceViewModel::class)
    abstract fun trackingChoice(viewModel: TrackingChoiceViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(TrackingPrimerViewModel::class)
    abstract fun trackingPrimer(viewModel: TrackingPrimerViewModel): ViewModel
}
