package com.dormeria.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.Ioki
import com.dormeria.lib.environment.Environment
import com.dormeria.lib.environment.savePersistedEnvironmentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val application = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun manifestApplicationBootstrapsInProductionWithoutSavedEnvironment() {
        assertTrue(application is App)
        val environment = BaseComponent.instance.environment()
        assertTrue(environment is Environment.Production)
        assertEquals("production-client-id", environment.clientIdentifier)
        assertEquals("app.dormeria.invalid", environment.appLinkHost)
        assertEquals(1, BaseComponent.instance.appStartNotifier().appStarts.blockingFirst())
    }

    @Test
    fun savedEnvironmentNameChoosesTheEnvironmentAtTheNextStart() {
        application.savePersistedEnvironmentName(" Staging ")
        Ioki().onCreate(application, AppConfig) {}
        assertEquals(Environment.Staging("staging-client-secret", "staging-client-id", "https://staging.firebase.invalid", "staging.dormeria.invalid"), BaseComponent.instance.environment())

        application.savePersistedEnvironmentName("unknown")
        Ioki().onCreate(application, AppConfig) {}
        assertTrue(BaseComponent.instance.environment() is Environment.Production)
    }
}
