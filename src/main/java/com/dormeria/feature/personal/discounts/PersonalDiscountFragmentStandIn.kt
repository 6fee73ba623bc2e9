package com.dormeria.feature.personal.discounts

import androidx.fragment.app.Fragment
import com.dormeria.R
import com.dormeria.textref.TextRef
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.screens.IokiFragment

/**
 * Stands for PersonalDiscountFragment.kt (passes), which is not in the build yet: it opens a
 * placeholder with the screen's title, so the callback is never called. Delete this file when that
 * one comes in.
 */
object PersonalDiscountFragment {

    interface Callback {
        fun onDiscountsChanged()
    }

    @Suppress("UNUSED_PARAMETER")
    fun <C> newInstance(callback: C): Fragment where C : IokiFragment<*>, C : Callback =
        PlaceholderFragment.newInstance(TextRef.stringRes(R.string.payment_passes))
}
