package com.dormeria.utils.datetime

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import okhttp3.Interceptor
import okhttp3.Response

/** An interceptor that reads a reference time from the "Date" header and emits it
 * to the [TimeOffsetProvider]. */
internal class DateHeaderInterceptor(private val timeOffsetProvider: TimeOffsetProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.header("Date")?.let {
            // A malformed Date header throws DateTimeParseException here and fails the call; a
            // response without the header leaves the reference time unchanged.
            val zonedDateTime = ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME)
            timeOffsetProvider.setReferenceTime(zonedDateTime)
        }
        return response
    }
}
