/*
 * Checks what the app's Sentry log destination sends over HTTP to a MockWebServer. The companion
 * object starts that server and writes its address into a system property before any test runs.
 * Each test attaches the destination again through attachSentry after setting the installer
 * package, then logs through Logger and reads requests with nextEvent, which skips envelopes that
 * carry no event. Because nextEvent returns the first event that arrives, the second test shows
 * that the earlier errors were never sent, not only that a later one was.
 */
package com.dormeria.lib.errorlogging

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.lib.logger.Logger
import io.sentry.android.core.DeviceInfoUtil
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.GZIPInputStream
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The app reports to a Sentry server on loopback, which the setting dormeria.sentry.dsn names. */
@RunWith(RobolectricTestRunner::class)
class SentryDestinationTest : WithStandInServer() {

    /** Attaches Sentry again as the app's log, installed by [installer] (null: sideloaded). */
    private fun attachSentry(installer: String?) {
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Set before deliverTo, so the destination sees this installer when it attaches.
        application.packageManager.setInstallerPackageName(application.packageName, installer)
        // Clears DeviceInfoUtil's shared instance, so device details are collected again rather
        // than kept from an earlier attach.
        DeviceInfoUtil.resetInstance()
        Logger.deliverTo(BaseComponent.instance.sentryDestination())
    }

    /** The next event that reached the Sentry server. */
    private fun nextEvent(): JSONObject {
        while (true) {
            // Waits at most 20 seconds for each request; the !! turns a missing request into a
            // test failure instead of a null going on.
            val request = sentry.takeRequest(20, SECONDS)!!
            // A body arrives either gzip-compressed, as its Content-Encoding header says, or as
            // plain UTF-8.
            val body = if (request.getHeader("Content-Encoding") == "gzip") GZIPInputStream(request.body.inputStream()).reader().readText() else request.body.readUtf8()
            val lines = body.lines()
            // A Sentry envelope is newline-separated JSON: a header line, then for each item an
            // item header followed by its payload. The line after the first item header of type
            // event is the event itself. An envelope without one makes the loop wait for the next
            // request.
            val item = lines.indexOfFirst { it.startsWith("{") && JSONObject(it).optString("type") == "event" }
            if (item >= 0) return JSONObject(lines[item + 1])
        }
    }

    @Test
    fun anErrorReachesSentryAsAnEventAfterTheBreadcrumbsOfTheLogsBeforeIt() {
        val user = server.createUser()
        BaseComponent.instance.userAuthRepository().setUserAuth(user)
        attachSentry("com.android.vending")

        Logger.logDebug(this, "not kept")
        Logger.logInfo(this, "map opened")
        Logger.logWarn(this, "slow answer", null)
        Logger.logError(this, "booking failed", IllegalStateException("no offer"))

        // The error call is the one that produces an event; the info and warn lines before it come
        // back only as breadcrumbs inside it.
        val event = nextEvent()
        assertEquals("booking failed", event.getJSONObject("message").getString("formatted"))
        assertEquals("no offer", event.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("value"))
        // The className tag is the simple class name of the object passed first to Logger, here
        // this test.
        assertEquals("SentryDestinationTest", event.getJSONObject("tags").getString("className"))
        // The user id comes from the auth stored before attaching, so the user must be signed in
        // before the error is logged.
        assertEquals(user.userId, event.getJSONObject("user").getString("id"))
        val breadcrumbs = event.getJSONArray("breadcrumbs").let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("message") } }
        // Only the last three breadcrumbs are compared: the info and warn messages, in order,
        // followed by the error itself.
        assertEquals(listOf("map opened", "slow answer", "booking failed"), breadcrumbs.takeLast(3))
    }

    @Test
    fun eventsOfSideloadedAppsAndOfGoogleTestDevicesStayOnTheDevice() {
        attachSentry(null)
        Logger.logError(this, "sideloaded", null)
        attachSentry("com.android.vending")
        // Changed after attaching, yet the test-device event must still stay on the device, so the
        // model decides each event as it is logged.
        ShadowBuild.setModel("WindsongAOB")
        Logger.logError(this, "test device", null)
        ShadowBuild.setModel("Pixel 8")
        Logger.logError(this, "phone", null)

        // The first event to arrive must be the last one logged, which proves that neither earlier
        // error was sent.
        assertEquals("phone", nextEvent().getJSONObject("message").getString("formatted"))
    }

    companion object {
        /**
         * Started once for the whole class; every event of every test goes to its single request
         * queue.
         */
        private val sentry = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun startSentry() {
            sentry.start()
            System.setProperty("dormeria.sentry.dsn", "http://key@127.0.0.1:${sentry.port}/1")
        }

        @AfterClass
        @JvmStatic
        fun stopSentry() {
            // Clears the property before shutting down, so no later code reads a DSN that points
            // at a closed port.
            System.clearProperty("dormeria.sentry.dsn")
            sentry.shutdown()
        }
    }
}
