/*
 * Error bodies are decoded into these; a body without the api_errors key yields a null list, not
 * an empty one.
 */
package com.dormeria.api.models

import com.squareup.moshi.Json

/**
 * The server's error answer: {"api_errors": [{"code": "...", "message": "..."}]}.
 */
data class ApiErrorBody(
  @Json(name = "api_errors") val apiErrors: List<ApiError>?,
)

data class ApiError(
  val code: String,
  val message: String?,
)
