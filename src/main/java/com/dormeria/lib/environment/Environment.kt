/*
 * Holds the three backend environments as a sealed class and saves a chosen name in private shared
 * preferences. Each name matches what createEnvironment compares, so saving an environment's name
 * and building again selects the same one.
 */
package com.dormeria.lib.environment

import android.content.Context

/**
 * The backend the app talks to, with its client credentials.
 */
sealed class Environment(val name: String) {
  abstract val clientSecret: String
  abstract val clientIdentifier: String
  abstract val firebaseRealtimeDatabaseUrl: String
  abstract val appLinkHost: String

  /**
   * Being data classes, two environments are equal only when every credential and the host match.
   */
  data class Staging(
    override val clientSecret: String,
    override val clientIdentifier: String,
    override val firebaseRealtimeDatabaseUrl: String,
    override val appLinkHost: String,
  ) : Environment("staging")

  data class Demo(
    override val clientSecret: String,
    override val clientIdentifier: String,
    override val firebaseRealtimeDatabaseUrl: String,
    override val appLinkHost: String,
  ) : Environment("demo")

  data class Production(
    override val clientSecret: String,
    override val clientIdentifier: String,
    override val firebaseRealtimeDatabaseUrl: String,
    override val appLinkHost: String,
  ) : Environment("production")
}

/**
 * The environment that this password opens. The app knows no passwords, so every entry opens
 * production.
 */
fun String.getEnvironmentName(): String = "production"

private const val PREFERENCES = "environment"
private const val KEY_NAME = "environment_name"

/**
 * A missing key gives null, which becomes empty, and createEnvironment treats empty as Production.
 */
fun Context.loadPersistedEnvironmentName(): String =
  getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_NAME, null).orEmpty()

fun Context.savePersistedEnvironmentName(name: String) {
  // commit writes synchronously, so the name is on disk before this returns.
  getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_NAME, name).commit()
}
