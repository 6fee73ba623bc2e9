/*
 * Implements the Navigator on top of the activity's FragmentManager. Each workflow is a
 * WorkflowFragment placed in one container, and screens inside a workflow are pushed onto and
 * popped from that fragment. Destination calls become fragments through the FragmentFactory and
 * then follow the same path as the fragment calls. topWorkflow, read from the container each time,
 * decides whether a screen is pushed, a new workflow is stacked or the activity finishes.
 */
package com.dormeria.ui.navigation

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.destination.FragmentFactory

/**
 * Keeps each workflow in a [WorkflowFragment] in the activity's [containerId]. The first workflow
 * is the base one; later workflows go on the activity's back stack. The top workflow is the
 * primary navigation fragment, so the system back pops its screens first. Transactions are
 * committed asynchronously: a call sees an earlier call's workflow once the main looper ran it.
 */
class WorkflowNavigator(
    private val activity: FragmentActivity,
    @IdRes private val containerId: Int,
    private val fragmentFactory: FragmentFactory,
) : Navigator {
    /**
     * Read on each use instead of stored, so it always goes through the activity's current
     * manager.
     */
    private val fragmentManager: FragmentManager get() = activity.supportFragmentManager

    /**
     * The fragment last added or replaced in the container, if it is a WorkflowFragment. It is
     * null until the first workflow's transaction has run.
     */
    val topWorkflow: WorkflowFragment?
        get() = fragmentManager.findFragmentById(containerId) as? WorkflowFragment

    override fun navigateTo(fragment: Fragment) {
        // With no workflow in the container, the fragment starts one instead. That workflow
        // becomes the base one, because startWorkflow also sees no top workflow.
        topWorkflow?.push(fragment) ?: startWorkflow(fragment)
    }

    override fun navigateTo(destination: Destination) = navigateTo(fragmentFactory.create(destination))

    override fun startWorkflow(destination: Destination) = startWorkflow(fragmentFactory.create(destination))

    override fun replaceAllWorkflows(destination: Destination) = replaceAllWorkflows(fragmentFactory.create(destination))

    override fun replaceAllWorkflows(fragment: Fragment) {
        // Every stacked workflow is popped first, and replace then removes the base one too. The
        // new workflow is left as the only one and becomes the new base.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val workflow = WorkflowFragment.newInstance(fragment)
        fragmentManager.beginTransaction()
            .replace(containerId, workflow)
            .setPrimaryNavigationFragment(workflow)
            .commit()
    }

    override fun finishWorkflow() {
        if (fragmentManager.backStackEntryCount > 0) {
            // Popping the entry removes the top workflow and shows the one below. Only the base
            // workflow has no entry, so ending it closes the activity.
            fragmentManager.popBackStack()
        } else {
            activity.finish()
        }
    }

    override fun navigateBack() {
        // pop() giving false means nothing is left to pop inside the workflow. A null from a
        // missing workflow counts the same way, and in both cases the whole workflow ends.
        if (topWorkflow?.pop() != true) finishWorkflow()
    }

    private fun startWorkflow(firstScreen: Fragment) {
        val workflow = WorkflowFragment.newInstance(firstScreen)
        val transaction = fragmentManager.beginTransaction()
            .add(containerId, workflow)
            .setPrimaryNavigationFragment(workflow)
        // Only workflows started over an existing one go on the back stack, so popping never
        // removes the base workflow.
        if (topWorkflow != null) transaction.addToBackStack(null)
        transaction.commit()
    }
}
