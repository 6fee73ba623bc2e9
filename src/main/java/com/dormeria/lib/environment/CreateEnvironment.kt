/*
 * Builds the app's Environment from credentials passed in and the environment name saved in shared
 * preferences. Only the chosen set is used, and its app link host is the only string resource
 * read. For example, a saved " Staging " becomes "staging" and yields Environment.Staging with the
 * staging credentials.
 */
package com.dormeria.lib.environment

import android.content.Context
import androidx.annotation.StringRes
import java.util.Locale

/**
 * Picks one of three credential sets based on the saved environment name. App link hosts come from
 * string resources.
 */
fun createEnvironment(
  context: Context,
  clientIdentifierStaging: String,
  clientIdentifierDemo: String,
  clientIdentifierProduction: String,
  clientSecretStaging: String,
  clientSecretDemo: String,
  clientSecretProduction: String,
  firebaseRealtimeDatabaseUrlStaging: String,
  firebaseRealtimeDatabaseUrlDemo: String,
  firebaseRealtimeDatabaseUrlProduction: String,
  @StringRes appLinkHostStaging: Int,
  @StringRes appLinkHostDemo: Int,
  @StringRes appLinkHostProduction: Int
): Environment {
  // Reads the saved name through loadPersistedEnvironmentName, which returns the value that
  // savePersistedEnvironmentName writes.
  val environmentName = context.getEnvironmentName()

  // Any name other than "staging" or "demo" selects Production, including an empty or unknown
  // saved name.
  return when (environmentName) {
    "staging" -> Environment.Staging(
      clientSecret = clientSecretStaging,
      clientIdentifier = clientIdentifierStaging,
      firebaseRealtimeDatabaseUrl = firebaseRealtimeDatabaseUrlStaging,
      appLinkHost = context.getString(appLinkHostStaging)
    )
    "demo" -> Environment.Demo(
      clientSecret = clientSecretDemo,
      clientIdentifier = clientIdentifierDemo,
      firebaseRealtimeDatabaseUrl = firebaseRealtimeDatabaseUrlDemo,
      appLinkHost = context.getString(appLinkHostDemo)
    )
    else -> Environment.Production(
      clientSecret = clientSecretProduction,
      clientIdentifier = clientIdentifierProduction,
      firebaseRealtimeDatabaseUrl = firebaseRealtimeDatabaseUrlProduction,
      appLinkHost = context.getString(appLinkHostProduction)
    )
  }
}

/**
 * This Context extension is not the String.getEnvironmentName in Environment.kt, which always
 * returns "production".
 */
private fun Context.getEnvironmentName(): String {
  // A missing key arrives as empty and a blank name becomes empty; both end in Production.
  val savedEnvironment = loadPersistedEnvironmentName().ifBlank { "" }
  // Trimmed and lowercased with Locale.ROOT, so " Demo " matches "demo" whatever the device locale
  // is.
  return savedEnvironment.trim().lowercase(Locale.ROOT)
}
