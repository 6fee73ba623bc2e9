/*
 * Forwards Logger output to Sentry. Info and warning logs become breadcrumbs, errors become a
 * breadcrumb plus a captured event, and debug logs are dropped. onAttach initialises Sentry with
 * the DSN, release and environment, plus a send filter, then sets global tags and keeps the Sentry
 * user id in step with the user auth stream. onDetach disposes that subscription and
 * re-initialises Sentry through disableSentry, so the two calls form a pair around the
 * destination's active period.
 */
package com.dormeria.lib.errorlogging

import android.content.Context
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.plugins.authorization.UserAuthRepository
import com.dormeria.utils.extensions.mapNotNull
import io.reactivex.disposables.Disposable
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.Message
import io.sentry.protocol.User

internal class SentryDestination(
  private val context: Context,
  private val sentryMetaData: SentryMetaData,
  private val userAuthRepo: UserAuthRepository,
) : Logger.Destination {

  /**
   * Null until onAttach runs; it is kept only so onDetach can stop the user updates.
   */
  private var setUserDisposable: Disposable? = null

  /**
   * DEBUG is refused here, and logDebug ignores its input anyway.
   */
  override fun isLoggable(severity: Severity) = severity != Severity.DEBUG

  override fun logDebug(tag: String, message: String) {}

  override fun logInfo(tag: String, message: String) {
    addBreadcrumb(tag, SentryLevel.INFO, message)
  }

  override fun logWarn(tag: String, message: String?, throwable: Throwable?) {
    addBreadcrumb(tag, SentryLevel.WARNING, message, throwable)
  }

  override fun logError(tag: String, message: String?, throwable: Throwable?) {
    // The breadcrumb is added before capture, so it is already in the scope when the event is
    // captured.
    addBreadcrumb(tag, SentryLevel.ERROR, message, throwable)
    notifySentry(tag, SentryLevel.ERROR, message, throwable)
  }

  override fun onAttach() {
    SentryAndroid.init(context) { options ->
      options.dsn = SENTRY_DSN
      options.release = sentryMetaData.versionTag
      options.environment = sentryMetaData.environmentTag
      // Returning null from beforeSend drops the event; any one of the three checks is enough to
      // drop it.
      options.setBeforeSend { event: SentryEvent, _ ->
        if (event.isRooted() || event.isSideLoaded() || event.isGoogleTestDevice()) {
          null
        } else {
          event
        }
      }
    }

    Sentry.setTag("app_id", sentryMetaData.appIdTag)
    Sentry.setTag("wl_app_id", sentryMetaData.wlAppIdTag)
    Sentry.setTag("version", sentryMetaData.versionTag)
    Sentry.setTag("environment", sentryMetaData.environmentTag)

    // Only emissions that carry a userId update the Sentry user.
    setUserDisposable = userAuthRepo.userAuth
      .mapNotNull { it.value?.userId }
      .subscribe { userId ->
        Sentry.setUser(
          User().apply { id = userId }
        )
      }
  }

  override fun onDetach() {
    setUserDisposable?.dispose()

    context.disableSentry()
  }

  /**
   * The className tag holds the stripped tag, for example "com.dormeria.Foo" becomes "Foo".
   * Message and throwable are set only when non-null.
   */
  private fun notifySentry(tag: String, level: SentryLevel, message: String?, throwable: Throwable?) {
    val event = SentryEvent()
    event.setTag("className", tag.stripPackage())
    event.level = level
    if (message != null) {
      event.message = Message().apply { formatted = message }
    }
    if (throwable != null) {
      event.throwable = throwable
    }
    Sentry.captureEvent(event)
  }

  private fun addBreadcrumb(tag: String, level: SentryLevel, message: String?, throwable: Throwable? = null) {
    // Falls back to the throwable's message and records nothing if both are null. For example,
    // logWarn(tag, null, IOException("timeout")) records the breadcrumb "timeout".
    val finalMessage = message ?: throwable?.message ?: return

    Sentry.addBreadcrumb(
      Breadcrumb().apply {
        this.message = finalMessage
        category = tag.stripPackage()
        this.level = level
      }
    )
  }
}

// No DSN here: Sentry records and sends nothing unless the setting dormeria.sentry.dsn gives one.
internal val SENTRY_DSN: String get() = System.getProperty("dormeria.sentry.dsn").orEmpty()
private const val GOOGLE_TEST_DEVICE = "WindsongAOB"

/**
 * For "a.b.C" this returns "C"; a string without a dot is returned whole.
 */
internal fun String.stripPackage() = substringAfterLast(".")

internal fun Context.disableSentry() {
  SentryAndroid.init(this) { it.dsn = "" }
}

internal fun SentryEvent.isRooted(): Boolean {
  // isRooted is a nullable Boolean, so an unknown value counts as not rooted.
  return contexts.operatingSystem?.isRooted == true
}

internal fun SentryEvent.isSideLoaded(): Boolean {
  // A missing tag compares unequal, so it gives false.
  return "true" == getTag("isSideLoaded")
}

internal fun SentryEvent.isGoogleTestDevice(): Boolean {
  return contexts.device?.family == GOOGLE_TEST_DEVICE
}
