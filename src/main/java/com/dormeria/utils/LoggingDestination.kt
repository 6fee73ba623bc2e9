package com.dormeria.utils

import com.dormeria.BaseComponent
import com.dormeria.app.BuildConfig
import com.dormeria.lib.logger.Logger
import com.dormeria.utils.logger.LogcatDestination

/**
 * Debug builds log to logcat; release builds report to Sentry.
 */
fun detectLoggingDestination(): Logger.Destination =
    if (BuildConfig.DEBUG) LogcatDestination else BaseComponent.instance.sentryDestination()
