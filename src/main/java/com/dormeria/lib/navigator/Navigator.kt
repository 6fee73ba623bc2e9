/*
 * The navigation contract; fragments reach the activity's instance through NavigatorProvider.
 * There are Fragment and Destination overloads of navigateTo and replaceAllWorkflows, and the
 * stack rules in the member docs bind every implementation.
 */
package com.dormeria.lib.navigator

import androidx.fragment.app.Fragment
import com.dormeria.lib.navigator.destination.Destination

/**
 * Moves between screens. A workflow is a stack of screens; workflows stack on each other.
 */
interface Navigator {
    /** Pushes [fragment] onto the top workflow (or starts a workflow with it if there is none). */
    fun navigateTo(fragment: Fragment)

    /**
     * Takes a Destination rather than a ready fragment.
     */
    fun navigateTo(destination: Destination)

    /** Starts a new workflow on top of the open ones. */
    fun startWorkflow(destination: Destination)

    /** Drops every open workflow and starts [destination] as the only one. */
    fun replaceAllWorkflows(destination: Destination)

    /** Drops every open workflow and starts one with [fragment] as its only screen. */
    fun replaceAllWorkflows(fragment: Fragment)

    /** Closes the top workflow with all its screens. */
    fun finishWorkflow()

    /** Goes back one screen; on a workflow's first screen this finishes the workflow. */
    fun navigateBack()
}
