/*
 * Splits the back button into three concerns: taking a tap, whether the button shows, and the
 * event that leaves the flow.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import io.reactivex.Observable

internal interface BackButtonClickDelegate {
    fun onBackButtonClicked()
}

internal interface BackButtonVisibilityDelegate {
    val backButtonVisible: Observable<Boolean>
}

/** Leaving the flow, asked for by its back button on the first step. */
internal interface NavigateBackDelegate {
    val actionNavigateBack: Observable<Unit>
}
