package com.dormeria.ui.screens

/**
 * A screen that wants the back press first.
 */
interface BackPressSupport {
    /** @return true if the press was consumed. */
    fun onBackPressed(): Boolean
}
