/*
 * Extension helpers that adjust how accessibility services see and announce views. Most install a
 * delegate through ViewCompat that runs the default node setup and then changes the node: a role
 * label, a labelled click action, no click action, or a traversal order. A view holds only one
 * accessibility delegate, so on the same view the last of these helpers called replaces the
 * others. The enabled checks ask the AccessibilityManager, so visual changes and focus events only
 * apply when a service is running.
 */
package com.dormeria.utils

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.dormeria.libraries.R
import com.dormeria.textref.TextRef

/**
 * A null TextRef passes null through and clears any existing description; otherwise the text is
 * resolved against the view's own context.
 */
fun View.setContentDescription(textRef: TextRef?) =
    setContentDescription(textRef?.let { it.resolve(context) })

fun View.setAccessibilityHeadingCompat() {
    ViewCompat.setAccessibilityHeading(this, true)
}

fun applyAccessibilityHeadingTo(vararg views: View) {
    views.forEach { view ->
        view.setAccessibilityHeadingCompat()
    }
}

/**
 * role is a string resource id. The delegate resolves it each time node info is built and sets it
 * as the spoken role description.
 */
fun View.setAccessibilityRole(role: Int) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.roleDescription = context.getString(role)
            }
        }
    )

    // The underline is added only if a service is enabled at the moment of this call. A service
    // started later does not add it, and it is never removed here.
    if (this is TextView
        && role == R.string.accessibility_role_link
        && isAccessibilityEnabled()
    ) {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}

/**
 * True when any accessibility service is enabled, not only touch exploration.
 */
fun View.isAccessibilityEnabled(): Boolean =
    (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled

/**
 * The event is sent only while a service is enabled, so calling this with none running does
 * nothing.
 */
fun View.focusForAccessibility() {
    if (isAccessibilityEnabled()) {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }
}

/**
 * Same delegate pattern as the public helpers, with the node changes supplied as a callback.
 */
private fun View.setAccessibilityDelegate(
    onInitializeAccessibilityNodeInfo: (View, AccessibilityNodeInfoCompat) -> Unit
) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                // The default setup runs first, so the callback only adjusts a node that is
                // already filled in.
                super.onInitializeAccessibilityNodeInfo(host, info)
                onInitializeAccessibilityNodeInfo(host, info)
            }
        }
    )
}

/**
 * The safe cast makes a missing manager return false. It is true only when services are enabled
 * and explore-by-touch is on.
 */
fun Activity.isTouchAccessibilityEnabled(): Boolean {
    val accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    return (accessibilityManager?.isEnabled == true && accessibilityManager.isTouchExplorationEnabled)
}

/**
 * doubleTapTo becomes the label that services read for the click action.
 */
fun View.changeAccessibilityClickActionCallout(doubleTapTo: String) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val customClick = AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfo.ACTION_CLICK,
                    doubleTapTo
                )
                // The node's click action gets the custom label, while the view's click handling
                // itself is unchanged.
                info.addAction(customClick)
            }
        }
    )
}

/**
 * Makes services treat the view as focusable but not actionable, without touching its click
 * listener.
 */
fun View.removeAccessibilityClickableCallout() {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Clickable is cleared and the click action removed, so nothing is announced as
                // actionable. The focus action is added so the node can still be reached.
                info.isClickable = false
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_FOCUS)
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
            }
        }
    )
}

/**
 * Services visit this view after the given one. The delegate keeps a reference to that view for as
 * long as it is installed.
 */
fun View.setAccessibilityTraversalAfter(view: View) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setTraversalAfter(view)
            }
        }
    )
}

fun View.setAccessibilityTraversalBefore(view: View) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setTraversalBefore(view)
            }
        }
    )
}
