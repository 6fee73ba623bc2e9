/*
 * Tells whether the context's current configuration is in night mode.
 */
package com.dormeria.ui.screens.main

import android.content.Context
import android.content.res.Configuration

fun Context.isDarkThemeOn(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
