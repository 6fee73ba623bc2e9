/*
 * Walks through the hidden environment switch as a signed-in user. The test opens the main screen
 * and the drawer, long-presses the version text to get a password dialog, and submits a wrong
 * password. It then reads the saved state directly: the environment name is still production, the
 * auth preferences no longer hold an access token, and the next activity started is the
 * process-restart activity. So a wrong password still ends in an app restart, with the user signed
 * out.
 */
package com.dormeria.lib.environment

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.ui.screens.main.MainActivity
import com.jakewharton.processphoenix.PhoenixActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EnvironmentSwitchTest : WithStandInServer() {

    @Test
    fun aWrongPasswordStaysInProductionAndRestartsWithPreferencesDeleted() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Signs in before the activity is built, so the main screen and its drawer load as they
        // would for a signed-in user.
        BaseComponent.instance.userAuthRepository().setUserAuth(server.createUser())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.drawerRepository.open()
        settle()

        activity.binding.navigationView.binding.versionTextView.performLongClick()
        settle()
        // This is the most recent dialog Robolectric recorded, so no other dialog may open between
        // the long click and this line.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.passwordEditText)!!.setText("not the password")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        assertEquals("production", application.loadPersistedEnvironmentName())
        assertNull(application.getSharedPreferences("auth", Context.MODE_PRIVATE).getString("access_token", null))
        // nextStartedActivity takes the first activity intent that the application started and the
        // test has not yet read, and checks that it targets PhoenixActivity.
        assertEquals(PhoenixActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
    }
}
