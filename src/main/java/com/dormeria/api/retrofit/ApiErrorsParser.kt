/*
 * Turns an HTTP error body, possibly null, into ApiErrors, and ResultCallAdapterFactory puts that
 * list into Result.Error.Api.
 */
package com.dormeria.api.retrofit

import com.dormeria.api.models.ApiError
import okhttp3.ResponseBody

interface ApiErrorsParser {
  fun parse(errorBody: ResponseBody?): List<ApiError>
}
