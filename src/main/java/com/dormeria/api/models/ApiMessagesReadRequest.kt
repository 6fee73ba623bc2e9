package com.dormeria.api.models

/** Marks the user's messages with these ids as read. */
data class ApiMessagesReadRequest(
  val ids: List<String>,
)
