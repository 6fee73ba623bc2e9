/*
 * Checks WorkflowNavigator on a bare FragmentActivity that has the main layout's fragment
 * container and a Dagger fragment factory, which here produces PlaceholderFragment screens. Each
 * workflow is a parent fragment that holds its screens as children. startWorkflow pushes a
 * workflow and navigateTo pushes a screen inside the top workflow. navigateBack pops a screen, and
 * from a workflow's first screen it returns to the workflow beneath. finishWorkflow pops a whole
 * workflow, and replaceAllWorkflows clears the stack. Finishing the last workflow finishes the
 * activity.
 */
package com.dormeria.ui.navigation

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dormeria.R
import com.dormeria.databinding.ActivityMainBinding
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.textref.TextRef
import com.dormeria.ui.navigation.dagger.DaggerFragmentFactoryComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkflowNavigatorTest {
    /**
     * Properties are initialised in order, so the layout that holds fragment_container is in place
     * before the navigator below is built.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply {
        setContentView(ActivityMainBinding.inflate(layoutInflater).root)
    }
    private val navigator = WorkflowNavigator(
        activity,
        R.id.fragment_container,
        DaggerFragmentFactoryComponent.builder().build().fragmentFactory()
    )

    private fun topTitle(): TextRef {
        // Idles the main looper so that queued fragment work from the last navigation has run
        // before the top screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        return (navigator.topWorkflow!!.topScreen as PlaceholderFragment).title
    }

    @Test
    fun workflowsHostTheirScreensInAParentFragmentAndPopThem() {
        navigator.startWorkflow(Destination.User.Referrals)
        assertEquals(TextRef.stringRes(R.string.nav_item_referrals), topTitle())
        navigator.startWorkflow(Destination.Payment.CreditCards.List)
        assertEquals(TextRef.stringRes(R.string.credit_card_list_title), topTitle())
        val payment = navigator.topWorkflow!!
        val overview = payment.topScreen!!
        // The screen's parent is the workflow fragment itself, not a fragment at activity level.
        assertSame(payment, overview.requireParentFragment())
        // The placeholder shows its resolved title as its text.
        assertEquals("Credit cards", (overview.requireView() as TextView).text)

        navigator.navigateTo(Destination.Payment.Paypal.List)
        assertEquals(TextRef.stringRes(R.string.paypal_list_title), topTitle())
        navigator.navigateBack()
        assertEquals(TextRef.stringRes(R.string.credit_card_list_title), topTitle())
        // Going back reuses the same screen instance instead of creating a new one.
        assertSame(overview, navigator.topWorkflow!!.topScreen)
        navigator.navigateBack()
        // Going back from the first screen of the payment workflow leaves that workflow and
        // returns to referrals.
        assertEquals(TextRef.stringRes(R.string.nav_item_referrals), topTitle())

        navigator.startWorkflow(Destination.User.Discounts)
        assertEquals(TextRef.stringRes(R.string.nav_item_promos), topTitle())
        // finishWorkflow removes the whole discounts workflow, which brings back referrals beneath
        // it.
        navigator.finishWorkflow()
        assertEquals(TextRef.stringRes(R.string.nav_item_referrals), topTitle())

        navigator.replaceAllWorkflows(Destination.User.Discounts)
        assertEquals(TextRef.stringRes(R.string.nav_item_promos), topTitle())
        // After replaceAllWorkflows no back stack entry remains, and only the new workflow
        // fragment is left at activity level.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        navigator.finishWorkflow()
        // Finishing the only workflow finishes the activity, since nothing lies beneath it.
        assertTrue(activity.isFinishing)
    }
}
