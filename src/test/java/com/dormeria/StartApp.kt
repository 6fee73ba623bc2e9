/*
 * Runs the app in Robolectric against the class's test server and signs a new server user in. It
 * then waits for device token registration, launches the launcher activity, lets it settle and
 * saves a screenshot. Every step adds a line to an in-memory log that is written to a file only at
 * the end.
 */
package com.dormeria

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import androidx.test.core.app.ApplicationProvider
import com.dormeria.plugins.fcm.State
import java.io.File
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (see README): Robolectric starts the manifest's Application, which points at
 * the stand-in server on loopback; then a user of that server signs in and the launcher activity
 * starts on ride creation. Writes target/start/log.txt and, once the activity shows,
 * target/start/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : WithStandInServer() {

    @Test
    fun start() {
        val out = File("target/start").apply { mkdirs() }
        val log = StringBuilder()
        // Each line also goes to standard output, so progress shows even when the run fails before
        // log.txt is written.
        fun log(line: String) = log.appendLine(line).also { println("start: $line") }
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val graph = BaseComponent.instance
        log("application ${app.javaClass.name} started; environment ${graph.environment().name}")
        log("logging destination ${com.dormeria.utils.detectLoggingDestination().javaClass.simpleName}")
        // blockingFirst waits until appStarts has a value.
        log("app starts notified: ${graph.appStartNotifier().appStarts.blockingFirst()}")
        val user = server.createUser("passenger@example.invalid")
        // Signing in is what makes the app register its device token, which is polled below.
        graph.userAuthRepository().setUserAuth(user)
        log("signed in as user ${user.userId} of the stand-in server at ${System.getProperty("dormeria.api.url")}")
        val states = graph.fcmTokenStateRepository().state
        // Polls at most 100 times, idling the main looper and sleeping 50 ms while the state is
        // not yet Registered, about five seconds in all. It does not fail on timeout; the state is
        // logged instead.
        repeat(100) { if (states.blockingFirst() !is State.Registered) ShadowLooper.idleMainLooper().also { Thread.sleep(50) } }
        val fcm = states.blockingFirst()
        log("FCM token registration: ${fcm.javaClass.simpleName}; device token on the server: ${server.devices[user.userId] != null}")

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // A missing launcher class gives null, so the run logs it and skips the screen instead of
        // failing.
        val activityClass = try {
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            null
        }
        if (activityClass == null) {
            log("launcher activity ${launch.component!!.className} is not in the build yet")
        } else {
            // Robolectric's geocoder names every place the map rests on after the stand-in server's area.
            Shadows.shadowOf(graph.geocoder()).setFromLocation(listOf(Address(Locale.GERMANY).apply { featureName = "Alexanderplatz"; locality = "Berlin" }))
            val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
            // Forty rounds of idling with 50 ms sleeps, about two seconds, let the activity make
            // its first calls and draw its first frames.
            repeat(40) { ShadowLooper.idleMainLooper().also { Thread.sleep(50) } }
            val root = activity.window.decorView
            // createBitmap rejects a zero size, which a decor view that was never measured would
            // give.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            log("${activityClass.simpleName} resumed; screenshot in target/start/screen.png")
        }
        log("requests the stand-in server answered: ${server.requestCount}")
        server.requestLog.forEach { log("  $it") }
        File(out, "log.txt").writeText(log.toString())
    }
}
