/*
 * Base fragment that inflates a view binding through the subclass-supplied inflater and holds it
 * only between onCreateView and onDestroyView. In onViewCreated it adds an optional toolbar back
 * arrow, swallows touches on its root, sets an elevation on Android 10 and then calls the
 * accessibility hook. It also keeps at most one snackbar, which each showSnackbar call replaces
 * and which is dismissed when the view is destroyed.
 */
package com.dormeria.ui.screens

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.dormeria.libraries.R
import com.dormeria.textref.TextRef
import com.dormeria.ui.widgets.createSnackbar

abstract class IokiFragment<B : ViewBinding> : Fragment(), DrawerBehaviorOverride, StrategyOverrides {
    private var _binding: B? = null
    /**
     * Throws if read before onCreateView assigns the binding or after onDestroyView clears it, so
     * subclasses must use it only while the view exists.
     */
    val binding: B get() = _binding!!
    private var snackbar: Snackbar? = null

    protected abstract val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> B
    /**
     * Read once in onViewCreated; when it is null, no back navigation is set up.
     */
    protected open val toolbar: Toolbar?
        get() = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = viewBindingInflater(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar?.let {
            setupBackNavigation(it)
        }

        // Workaround to prevent clicks from reaching effectively what is "behind" this fragment
        preventClicksOnUnderlyingViews(view)
        applyElevationFixForAndroid10(view)
        onSetupAccessibility()
    }

    override fun onDestroyView() {
        // The snackbar is dismissed and the binding dropped before super, so neither keeps a
        // reference to the destroyed view.
        dismissSnackbar()
        snackbar = null
        _binding = null
        super.onDestroyView()
    }

    protected open fun onSetupAccessibility() = Unit

    fun showSnackbar(
        text: TextRef,
        targetView: View? = view,
        anchorView: View? = null,
        dismissText: TextRef = TextRef.stringRes(R.string.common_dismiss),
        dismissAction: (() -> Unit)? = null,
        length: Int = Snackbar.LENGTH_INDEFINITE,
        canSwipeToDismiss: Boolean = true,
        maxLines: Int = 2,
    ) {
        // Any earlier snackbar is dismissed first, so only the newest one is held and shown;
        // targetView defaults to the fragment's view as it is at call time.
        dismissSnackbar()
        snackbar = createSnackbar(
            text = text,
            view = targetView,
            anchorView = anchorView,
            duration = length,
            dismissText = dismissText,
            dismissAction = dismissAction,
            canSwipeToDismiss = canSwipeToDismiss,
            maxLines = maxLines
        )
        snackbar?.show()
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    private fun applyElevationFixForAndroid10(view: View) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Elevation grows with the parent's child back stack: with 2 entries the view gets
            // 3dp, which puts each newly stacked screen above the one below it;
            // requireParentFragment throws if this fragment has no parent.
            val elevationDp = requireParentFragment().childFragmentManager.backStackEntryCount + 1
            val elevationPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                elevationDp.toFloat(),
                Resources.getSystem().displayMetrics
            )
            ViewCompat.setElevation(view, elevationPx)
        }
    }

    private fun setupBackNavigation(toolbar: Toolbar) {
        // The back arrow appears only when the parent's child back stack has at least one entry,
        // and tapping it goes through the activity's back handling.
        val hasChildFragments = requireParentFragment().childFragmentManager.backStackEntryCount > 0
        if (hasChildFragments) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationContentDescription(R.string.common_back)

            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun preventClicksOnUnderlyingViews(view: View) {
        // Returning true consumes every touch on the root view.
        view.setOnTouchListener { _, _ -> true }
    }
}
