/*
 * Plain value describing one announcement; the id keys its dismissal and Type grades its severity.
 */
package com.dormeria.lib.notifications

/**
 * An announcement for the user. [url], when present, leads to more about it.
 */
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
