/*
 * An announcement from getAnnouncements; absent optional fields decode to the defaults shown.
 */
package com.dormeria.api.models

data class ApiAnnouncement(
  val id: String,
  val severity: Severity,
  val title: String,
  val text: String,
  val showOnEveryAppStart: Boolean = false,
  val additionalInformationUrl: String? = null,
) {
  enum class Severity { INFO, WARNING, DANGER, UNSUPPORTED }
}
