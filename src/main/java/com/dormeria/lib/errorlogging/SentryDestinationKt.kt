@file:JvmName("SentryDestinationKt")

package com.dormeria.lib.errorlogging

import android.content.Context
import io.sentry.SentryEvent
import io.sentry.android.core.SentryAndroid

// No DSN here: Sentry records and sends nothing unless the setting dormeria.sentry.dsn gives one.
internal val SENTRY_DSN: String get() = System.getProperty("dormeria.sentry.dsn").orEmpty()
private const val GOOGLE_TEST_DEVICE = "WindsongAOB"

/**
 * A string without a dot is returned whole. For example, "a.b.C" gives "C".
 */
internal fun String.stripPackage() = substringAfterLast(".")

internal fun Context.disableSentry() {
  SentryAndroid.init(this) { it.dsn = "" }
}

internal fun SentryEvent.isRooted(): Boolean {
  return contexts.operatingSystem?.isRooted == true
}

internal fun SentryEvent.isSideLoaded(): Boolean {
  // The tag is a string, so only the exact value "true" counts.
  return "true" == getTag("isSideLoaded")
}

internal fun SentryEvent.isGoogleTestDevice(): Boolean {
  return contexts.device?.family == GOOGLE_TEST_DEVICE
}
