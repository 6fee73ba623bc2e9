/*
 * Sets up the app when its Application is created and tidies up when it terminates. Outside the
 * ProcessPhoenix restart process, onCreate runs the caller's callback first, then turns on
 * coroutine debugging, builds the Environment, calls fixGoogleMapsBug and bootstraps. Bootstrap
 * creates the app component before the steps that read BaseComponent.instance and
 * LifecycleComponent.instance. The only state kept is the language update subscription, which
 * onTerminate clears.
 */
package com.dormeria

import android.app.Application
import com.dormeria.appconfig.AppConfiguration
import com.dormeria.appconfig.TechnicalConfigurations
import com.dormeria.lib.environment.Environment
import com.dormeria.lib.environment.createEnvironment
import com.dormeria.lib.logger.Logger
import com.dormeria.lifecycle.dagger.LifecycleComponent
import com.dormeria.utils.detectLoggingDestination
import com.jakewharton.processphoenix.ProcessPhoenix
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class Ioki {

  /**
   * Holds the language update subscription from bootstrap until onTerminate clears it.
   */
  private val disposables = CompositeDisposable()

  fun onCreate(application: Application, appConfiguration: AppConfiguration, onCreate: () -> Unit) {
    // In the ProcessPhoenix restart process nothing runs, not even the caller's onCreate.
    if (ProcessPhoenix.isPhoenixProcess(application)) {
      return
    }
    onCreate()
    enableCoroutinesDebugMode()
    val environment = getEnvironment(application, appConfiguration.technicalConfigurations)
    fixGoogleMapsBug(application)
    bootstrap(application, environment, appConfiguration)
  }

  private fun enableCoroutinesDebugMode() {
    System.setProperty("kotlinx.coroutines.debug", "on")
  }

  fun onTerminate(onTerminate: () -> Unit) {
    onTerminate()
    // Runs after the caller's callback; clear disposes the language update and leaves the
    // container usable.
    disposables.clear()
  }

  private fun bootstrap(application: Application, environment: Environment, appConfiguration: AppConfiguration) {
    createAppComponent(application, environment, appConfiguration)
    Logger.deliverTo(detectLoggingDestination())
    // Kept in disposables so onTerminate can dispose it.
    disposables += BaseComponent.instance.languageUpdater().updateLanguage().subscribe()
    BaseComponent.instance.fcmTokenUpdater().start()
    LifecycleComponent.instance.appStartNotifier().onAppStart()
  }

  /**
   * Gives createEnvironment each stage's client identifier, secret and Firebase database URL, and
   * its app link host as a string resource id.
   */
  private fun getEnvironment(application: Application, technicalConfigurations: TechnicalConfigurations) =
    createEnvironment(
      application,
      clientIdentifierStaging = technicalConfigurations.staging.stellwerkIdentifier,
      clientIdentifierDemo = technicalConfigurations.demo.stellwerkIdentifier,
      clientIdentifierProduction = technicalConfigurations.production.stellwerkIdentifier,
      clientSecretStaging = technicalConfigurations.staging.stellwerkSecret,
      clientSecretDemo = technicalConfigurations.demo.stellwerkSecret,
      clientSecretProduction = technicalConfigurations.production.stellwerkSecret,
      firebaseRealtimeDatabaseUrlStaging = technicalConfigurations.staging.firebaseRealtimeDatabaseUrl,
      firebaseRealtimeDatabaseUrlDemo = technicalConfigurations.demo.firebaseRealtimeDatabaseUrl,
      firebaseRealtimeDatabaseUrlProduction = technicalConfigurations.production.firebaseRealtimeDatabaseUrl,
      appLinkHostStaging = R.string.app_link_host_staging,
      appLinkHostDemo = R.string.app_link_host_demo,
      appLinkHostProduction = R.string.app_link_host_production
    )
}
