package com.dormeria.api.retrofit

import com.dormeria.api.models.ApiError
import com.dormeria.api.models.ApiErrorBody
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import java.io.EOFException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

internal class RetrofitApiErrorsParser(retrofit: Retrofit) : ApiErrorsParser {

  private val converter: Converter<ResponseBody, ApiErrorBody> =
    retrofit.responseBodyConverter<ApiErrorBody>(ApiErrorBody::class.java, arrayOf())

  /**
   * A missing, empty or non-JSON body yields an empty list rather than an error.
   */
  override fun parse(errorBody: ResponseBody?) = when {
    errorBody == null -> emptyList()
    // An unknown length is reported as -1, so such bodies still go on to conversion.
    errorBody.contentLength() == 0L -> emptyList()
    // Only this exact type, including the charset parameter, is parsed. Plain "application/json"
    // yields an empty list.
    errorBody.contentType() != "application/json; charset=utf-8".toMediaType() -> emptyList()
    else -> convert(errorBody)
  }

  /**
   * Every parse failure ends in an empty list, so callers never see the exception. The converter
   * consumes and closes the body, so its text is read once, here, for the converter and the logs.
   */
  private fun convert(errorBody: ResponseBody): List<ApiError> {
    var text = ""
    return try {
      text = errorBody.string()
      @Suppress("BlockingMethodInNonBlockingContext")
      converter.convert(text.toResponseBody(errorBody.contentType()))?.apiErrors ?: emptyList()
    } catch (e: EOFException) { // Empty body
      if (text.isNotBlank() && Logger.isLoggable(Severity.ERROR)) {
        Logger.logError(errorBody, "Failed to parse error body: $text", e)
      }
      emptyList()
    } catch (e: Exception) {
      // The message is only built when error logging is enabled.
      if (Logger.isLoggable(Severity.ERROR)) Logger.logError(
        errorBody,
        "Failed to convert error body: $text",
        e
      )
      emptyList()
    }
  }
}
