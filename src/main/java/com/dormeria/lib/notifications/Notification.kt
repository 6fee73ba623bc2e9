package com.dormeria.lib.notifications

/** An announcement of the operator, shown once until dismissed. */
data class Notification(
    val id: String,
    val type: Type,
    val title: String,
    val text: String,
    val showOnEveryAppStart: Boolean,
    val url: String?,
) {
    enum class Type { INFO, WARNING, ERROR }
}
