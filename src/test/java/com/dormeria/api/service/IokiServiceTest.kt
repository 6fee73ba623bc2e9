/*
 * Runs the real service client against a fresh local server for each test. Sign-in goes through a
 * SharedPreferences-backed auth repository. The tests cover bootstrap, ride creation and listing,
 * a refused booking, the clock offset read from a skewed server, and a call made with no user.
 */
package com.dormeria.api.service

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.lib.local.storage.SharedPreferencesPersistedValue
import com.dormeria.plugins.authorization.DefaultUserAuthPersistence
import com.dormeria.plugins.authorization.DefaultUserAuthRepository
import com.dormeria.plugins.bootstrap.DefaultBootstrapRepository
import com.dormeria.plugins.bootstrap.UserAuthLogoutListener
import com.dormeria.stubs.server.StandInServer
import com.dormeria.textref.TextRef
import com.dormeria.utils.datetime.TimeOffsetProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IokiServiceTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own started server, which
     * stop closes.
     */
    private val server = StandInServer().apply { start() }
    private val preferences = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("auth", Context.MODE_PRIVATE)
    private val userAuthRepository = DefaultUserAuthRepository(
        DefaultUserAuthPersistence(
            SharedPreferencesPersistedValue(preferences, "access_token"),
            SharedPreferencesPersistedValue(preferences, "user_id"),
        ),
    )
    private val timeOffsetProvider = TimeOffsetProvider()
    /**
     * The service reads the signed-in user from the auth repository and hands the server's
     * reference times to the offset provider.
     */
    private val service = createIokiService(server.url, userAuthRepository, timeOffsetProvider)

    @After
    fun stop() = server.close()

    /**
     * Creates one ride between fixed points and waits for the result; the tests use its id and
     * version.
     */
    private fun createRide() = service.createRide(
        ApiRideRequest("product-1", ApiLocation(52.52, 13.40), ApiLocation(52.50, 13.45)),
    ).mapResultOrError().blockingGet()

    @Test
    fun signedInUserCreatesAndListsRides() {
        val bootstrap = DefaultBootstrapRepository(
            service,
            logoutListener = UserAuthLogoutListener(userAuthRepository),
            userAuthRepository = userAuthRepository,
        ).bootstrap.test()
        // Subscribing to bootstrap sends nothing until a user signs in.
        assertEquals(0, server.requestCount)
        userAuthRepository.setUserAuth(server.createUser())
        assertEquals("Dormeria", bootstrap.awaitCount(1).values().single().provider.name)
        val ride = createRide()
        val listed = service.getRides(1, ApiRideFilterType.ACTIVE).mapResultOrError().blockingGet()
        assertEquals(listOf(ride.id), listed.map { it.id })
        // Three requests: bootstrap, ride creation and the ride list.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun refusedCallGivesTheServersMessage() {
        userAuthRepository.setUserAuth(server.createUser())
        val ride = createRide()
        // A booking whose version is one ahead of the ride's is refused with 409 and the server's
        // message text.
        val result = service.bookRide(ride.id, ApiBookingRequest(version = ride.version + 1)).blockingGet()
        assertEquals(409, (result as Result.Error.Api).httpStatusCode)
        assertEquals(TextRef.string("This was changed in the meantime. Please try again."), result.userErrorMessage)
    }

    @Test
    fun skewedDateHeaderSetsTheClockOffset() {
        userAuthRepository.setUserAuth(server.createUser())
        server.clockSkew = Duration.ofHours(2)
        service.getUser().mapResultOrError().blockingGet()
        val offset = timeOffsetProvider.offset.blockingFirst()
        // The two-minute window around two hours allows for the time between the server stamping
        // its reply and the client reading it.
        assertTrue("$offset", offset > Duration.ofMinutes(119) && offset < Duration.ofMinutes(121))
    }

    @Test
    fun callWithoutSignedInUserNeverLeavesTheApp() {
        userAuthRepository.setUserAuth(null)
        // Without a user the call gets an intercepted API error, and nothing reaches the server.
        val result = service.getUser().blockingGet() as Result.Error.Api
        assertTrue(result.intercepted)
        assertEquals(0, server.requestCount)
    }
}
