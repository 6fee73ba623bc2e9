package com.dormeria.api.models

/**
 * The server's error answer: {"api_errors": [{"code": "...", "message": "..."}]}.
 */
data class ApiErrorBody(
  @com.squareup.moshi.Json(name = "api_errors") val apiErrors: List<ApiError>?,
)

data class ApiError(
  val code: String,
  val message: String?,
)
