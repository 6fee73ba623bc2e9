/*
 * Unit tests for two pieces of API model logic. The first is the error-body parser built on
 * Retrofit and Moshi, checked against well-formed, malformed, cut-short and absent bodies together
 * with what it logs. The second is how a ride's fare and payment method map to a RidePayment case.
 */
package com.dormeria.api

import com.dormeria.api.models.ApiError
import com.dormeria.api.models.ApiFare
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.RidePayment
import com.dormeria.api.models.getPayment
import com.dormeria.api.retrofit.RetrofitApiErrorsParser
import com.dormeria.api.service.Result
import com.dormeria.api.service.hasErrorCode
import com.dormeria.api.service.userErrorMessage
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.textref.TextRef
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.Source
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiModelsTest {

    /**
     * Retrofit needs a base URL to build; only its Moshi converter matters here, with Kotlin
     * reflection for the model classes.
     */
    private val parser = RetrofitApiErrorsParser(
        Retrofit.Builder()
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
    )

    @Test
    fun errorsParserReadsJsonBodiesOnly() {
        val json = "application/json; charset=utf-8".toMediaType()
        val body = """{"api_errors":[{"code":"unauthorized","message":"Please sign in"}]}"""

        val errors = parser.parse(body.toResponseBody(json))

        assertEquals(listOf(ApiError("unauthorized", "Please sign in")), errors)
        // The parsed errors with status 401 make an API error that matches the unauthorized code
        // and shows the server's message.
        val error = Result.Error.Api(errors, 401)
        assertTrue(error.hasErrorCode(ApiErrorCode.UNAUTHORIZED))
        assertEquals(TextRef.string("Please sign in"), error.userErrorMessage)
        // The same JSON labelled application/json without the charset parameter parses to no
        // errors.
        assertEquals(emptyList<ApiError>(), parser.parse(body.toByteArray().toResponseBody("application/json".toMediaType())))
        assertEquals(emptyList<ApiError>(), parser.parse("{not json".toResponseBody(json)))
        // Unreadable and absent bodies both give an empty list rather than an exception.
        assertEquals(emptyList<ApiError>(), parser.parse(null))

        // A body of unknown length, as read from the network, that is cut short or no JSON, with errors logged.
        val logged = mutableListOf<String>()
        // This destination keeps only error messages, so the last assertion sees exactly what the
        // parser logged.
        Logger.deliverTo(object : Logger.Destination {
            override fun isLoggable(severity: Severity) = true
            override fun logDebug(tag: String, message: String) = Unit
            override fun logInfo(tag: String, message: String) = Unit
            override fun logWarn(tag: String, message: String?, throwable: Throwable?) = Unit
            override fun logError(tag: String, message: String?, throwable: Throwable?) { logged += message.orEmpty() }
            override fun onAttach() = Unit
            override fun onDetach() = Unit
        })
        // A content length of -1 means unknown, as with a body read from the network.
        fun streamed(text: String) = (Buffer().writeUtf8(text) as Source).buffer().asResponseBody(json, -1)
        // An empty body gives no errors and logs nothing; only the next two calls add messages.
        assertEquals(emptyList<ApiError>(), parser.parse(streamed("")))
        assertEquals(emptyList<ApiError>(), parser.parse(streamed("""{"api_errors":[""")))
        assertEquals(emptyList<ApiError>(), parser.parse(streamed("{not json")))
        // The cut-short body fails while parsing and the plain text fails while converting, in
        // call order.
        assertEquals(listOf("Failed to parse error body: {\"api_errors\":[", "Failed to convert error body: {not json"), logged)
    }

    @Test
    fun ridePaymentPrefersCustomMessageThenZeroThenFinalPrice() {
        val card = ApiPaymentMethod("pm1", ApiPaymentMethodType.STRIPE, null)
        fun ride(fare: ApiFare?, method: ApiPaymentMethod? = null) =
            ApiRideResponse("r1", 1, "p1", "booked", ApiLocation(0.0, 0.0), ApiLocation(1.0, 1.0), fare = fare, paymentMethod = method)
        // Two EUR amounts, 1200 and 950, with the estimate booking price type.
        val fare = ApiFare(ApiMoney(1200, "EUR"), ApiMoney(950, "EUR"), ApiFare.BookingPriceType.ESTIMATE)

        assertEquals(RidePayment.None, ride(null).getPayment())
        // A zero booking price with showCustomMessage gives CustomMessage, ahead of the zero-price
        // case.
        assertEquals(RidePayment.CustomMessage, ride(fare.copy(bookingPrice = ApiMoney(0, "EUR"), showCustomMessage = true)).getPayment())
        assertEquals(RidePayment.NotCharged, ride(fare.copy(bookingPrice = ApiMoney(0, "EUR"))).getPayment())
        // With both amounts set the result is Calculated with 950; without finalPrice it is
        // Charged with 1200 and the ride's payment method.
        assertEquals(RidePayment.Calculated(950, ApiFare.BookingPriceType.ESTIMATE, "EUR"), ride(fare).getPayment())
        assertEquals(RidePayment.Charged(1200, ApiFare.BookingPriceType.ESTIMATE, "EUR", card), ride(fare.copy(finalPrice = null), card).getPayment())
    }
}
