/*
 * Pairs a list entry's text with its action and analytics event.
 */
package com.dormeria.feature.ride.creation.widgets

import android.content.Context
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.textref.TextRef

/** A text the user can pick from a list; picking it runs [callback] and counts [analyticsEvent]. */
class CallableTextItem(val title: TextRef, val callback: () -> Unit, val analyticsEvent: AnalyticsEvent)

/**
 * Resolves each title against context and keeps list order, so index i of the array is item i.
 */
fun List<CallableTextItem>.texts(context: Context): Array<CharSequence> = map { it.title.resolve(context) }.toTypedArray()
