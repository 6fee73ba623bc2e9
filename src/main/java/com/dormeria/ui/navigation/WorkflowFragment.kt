/*
 * Hosts a screen stack in its child fragment manager: onCreate adds the first, push adds on top,
 * pop removes the latest.
 */
package com.dormeria.ui.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.dormeria.R

/**
 * Hosts one workflow: its screens live in this fragment's child fragment manager, so each screen
 * has this fragment as its parent.
 */
class WorkflowFragment : Fragment() {
    /**
     * Held only from newInstance to onCreate and not saved anywhere, so a recreated fragment has
     * none.
     */
    private var firstScreen: Fragment? = null

    /** The screen on top of this workflow. */
    val topScreen: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.workflow_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the child fragment manager restores the screens by itself.
        firstScreen?.takeIf { savedInstanceState == null }?.let {
            childFragmentManager.beginTransaction()
                .add(R.id.workflow_container, it)
                .commit()
        }
        firstScreen = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.workflow_container }

    fun push(screen: Fragment) {
        // add leaves the screen below in place, and addToBackStack lets pop undo exactly this add.
        childFragmentManager.beginTransaction()
            .add(R.id.workflow_container, screen)
            .addToBackStack(null)
            .commit()
    }

    /** Pops one screen; false if only the first screen is left. */
    fun pop(): Boolean {
        // The first screen was added without a back stack entry, so a count of 0 means it alone is
        // left.
        if (childFragmentManager.backStackEntryCount == 0) return false
        // popBackStack is asynchronous, so topScreen may still return the popped screen until the
        // transaction runs.
        childFragmentManager.popBackStack()
        return true
    }

    companion object {
        fun newInstance(firstScreen: Fragment) = WorkflowFragment().apply { this.firstScreen = firstScreen }
    }
}
