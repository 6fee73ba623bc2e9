/*
 * Starts the manifest's application under Robolectric against the class's test server and checks
 * what start-up sets up. That covers the default environment and its values, the first app-start
 * count, and the environment chosen from a saved name on a later start. It also covers device
 * token registration following sign-in and sign-out.
 */
package com.dormeria.app

import com.dormeria.WithStandInServer
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.Ioki
import com.dormeria.lib.environment.Environment
import com.dormeria.lib.environment.savePersistedEnvironmentName
import com.dormeria.plugins.fcm.Reason
import com.dormeria.plugins.fcm.State
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest : WithStandInServer() {

    private val application = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun manifestApplicationBootstrapsInProductionWithoutSavedEnvironment() {
        // With no saved name the start chooses Production.
        assertTrue(application is App)
        val environment = BaseComponent.instance.environment()
        assertTrue(environment is Environment.Production)
        assertEquals("production-client-id", environment.clientIdentifier)
        assertEquals("app.dormeria.invalid", environment.appLinkHost)
        assertEquals(1, BaseComponent.instance.appStartNotifier().appStarts.blockingFirst())
    }

    @Test
    fun savedEnvironmentNameChoosesTheEnvironmentAtTheNextStart() {
        // The saved name has spaces around it and a capital letter, and it still selects Staging.
        application.savePersistedEnvironmentName(" Staging ")
        // Running onCreate again rebuilds BaseComponent.instance, which the next line reads.
        Ioki().onCreate(application, AppConfig) {}
        assertEquals(Environment.Staging("staging-client-secret", "staging-client-id", "https://staging.firebase.invalid", "staging.dormeria.invalid"), BaseComponent.instance.environment())

        // An unknown name falls back to Production.
        application.savePersistedEnvironmentName("unknown")
        Ioki().onCreate(application, AppConfig) {}
        assertTrue(BaseComponent.instance.environment() is Environment.Production)
    }

    @Test
    fun signedInUsersDeviceTokenIsRegisteredAndDroppedOnLogout() {
        val states = BaseComponent.instance.fcmTokenStateRepository().state
        // Before sign-in the token state is NotRegistered(INVALID) and the server has had no
        // request.
        assertEquals(State.NotRegistered(Reason.INVALID), states.blockingFirst())
        assertEquals(0, server.requestCount)

        val user = server.createUser()
        BaseComponent.instance.userAuthRepository().setUserAuth(user)
        // Polls up to 100 times with 50 ms sleeps while the state is not Registered; the assertion
        // below fails if it never gets there.
        repeat(100) { if (states.blockingFirst() != State.Registered) ShadowLooper.idleMainLooper().also { Thread.sleep(50) } }

        assertEquals(State.Registered, states.blockingFirst())
        assertTrue(server.devices[user.userId]!!.isNotEmpty())
        BaseComponent.instance.userAuthRepository().setUserAuth(null)
        // The registration's answer arrives on another thread, which may still hand the logout on.
        assertEquals(State.NotRegistered(Reason.INVALID), states.filter { it is State.NotRegistered }.timeout(5, TimeUnit.SECONDS).blockingFirst())
    }
}
