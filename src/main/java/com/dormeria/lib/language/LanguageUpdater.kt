/*
 * Turns the first locale of the device configuration into a stream of language tags and keeps the
 * last tag in a BehaviorSubject for synchronous reads. Nothing is tracked until someone subscribes
 * to updateLanguage, and currentLanguage keeps its last value after they dispose.
 */
package com.dormeria.lib.language

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Follows the device's language, which the app sends to the server with each request.
 */
@Singleton
class LanguageUpdater @Inject constructor(private val application: Application) {

    private val language = BehaviorSubject.create<String>()

    /**
     * Null until updateLanguage has emitted once.
     */
    val currentLanguage: String?
        get() = language.value

    /** Emits the language now and on each change of the device's configuration, until disposed. */
    fun updateLanguage(): Observable<String> = Observable.create<String> { emitter ->
        val callbacks = object : ComponentCallbacks {
            // Fires on every configuration change, rotation included, so distinctUntilChanged
            // below drops repeats of the same tag.
            override fun onConfigurationChanged(newConfig: Configuration) = emitter.onNext(newConfig.languageTag())
            override fun onLowMemory() = Unit
        }
        // The current language goes out before the callbacks register, so a subscriber gets a
        // value at once.
        emitter.onNext(application.resources.configuration.languageTag())
        application.registerComponentCallbacks(callbacks)
        emitter.setCancellable { application.unregisterComponentCallbacks(callbacks) }
    }
        .distinctUntilChanged()
        .doOnNext {
            if (Logger.isLoggable(Severity.INFO)) Logger.logInfo(this, "Language: $it")
            language.onNext(it)
        }

    private fun Configuration.languageTag() = locales[0].toLanguageTag()
}
