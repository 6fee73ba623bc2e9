/*
 * The message center's view state. hasUnread is recomputed from messages on every read rather than
 * stored.
 */
package com.dormeria.feature.messagecenter

import com.dormeria.api.models.ApiMessage

/** What the message center shows: the user's messages, newest first, and whether a call is running. */
data class MessageCenterViewState(
    val loading: Boolean = true,
    val messages: List<ApiMessage> = emptyList(),
) {
    val hasUnread: Boolean get() = messages.any { !it.read }
}
