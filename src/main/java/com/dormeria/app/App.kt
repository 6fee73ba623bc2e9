/*
 * Hands the Application's create and terminate callbacks to Ioki, passing each super call as a
 * lambda, so Ioki decides when it runs.
 */
package com.dormeria.app

import android.app.Application
import com.dormeria.Ioki

/**
 * The Application of this white-label build; the app's start-up is Ioki's.
 */
class App : Application() {

    private val ioki = Ioki()

    override fun onCreate() = ioki.onCreate(this, AppConfig) { super.onCreate() }

    override fun onTerminate() = ioki.onTerminate { super.onTerminate() }
}
