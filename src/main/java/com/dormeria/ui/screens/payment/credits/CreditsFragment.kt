package com.dormeria.ui.screens.payment.credits

import androidx.fragment.app.Fragment
import com.dormeria.R
import com.dormeria.textref.TextRef
import com.dormeria.ui.navigation.PlaceholderFragment

/**
 * Stands for the screen that sells service credits, which is not built yet: it opens a placeholder
 * with the screen's title, so the callback is never called.
 */
object CreditsFragment {

    interface Callback {
        fun onCreditsChanged()
    }

    @Suppress("UNUSED_PARAMETER")
    fun newInstance(callback: Callback): Fragment =
        PlaceholderFragment.newInstance(TextRef.stringRes(R.string.payment_buy_credits))
}
