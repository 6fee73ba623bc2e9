package com.dormeria.api.models

import java.time.Instant

/** A message of the operator to the signed-in user, shown in the message center. */
data class ApiMessage(
  val id: String,
  val title: String,
  val text: String,
  val createdAt: Instant,
  val read: Boolean = false,
)
