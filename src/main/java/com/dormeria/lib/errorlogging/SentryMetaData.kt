package com.dormeria.lib.errorlogging

/** Tags that every Sentry event carries. */
data class SentryMetaData(
  val versionTag: String,
  val environmentTag: String,
  val appIdTag: String,
  val wlAppIdTag: String,
)
