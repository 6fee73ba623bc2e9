/*
 * Models the outcome of a server call as a sealed Result: one Success case and three error kinds.
 * It also adds helpers around that type. The extension properties turn an Api error into text for
 * the user, and fall back to a generic string resource for the other kinds. logApiError chooses a
 * log severity from the interception flag and the HTTP status. mapResult, flatMapResult and map
 * fold every case into one value through an exhaustive when, so each of them must handle any new
 * Error subclass before it compiles.
 */
package com.dormeria.api.service

import com.dormeria.R
import com.dormeria.api.ApiErrorCode
import com.dormeria.api.models.ApiError
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.textref.TextRef

import io.reactivex.Single

/**
 * Gives null for Connectivity and Generic, so a caller cannot tell those apart from an Api error
 * that carries no message.
 */
@Suppress("deprecation")
@Deprecated("This doesn't differentiate errors enough. Check for error type and use Result.Error.Api.userErrorMessage instead")
val Result.Error.errorMessage: TextRef?
    get() = (this as? Result.Error.Api)?.userErrorMessage

/**
 * Only the first ApiError counts: errors [A("Room taken"), B("x")] gives "Room taken". It is null
 * when the list is empty or the first message is null.
 */
val Result.Error.Api.userErrorMessage: TextRef?
    get() = errors.firstOrNull()?.message?.let { TextRef.string(it) }

/** What the user reads of a failed call: the server's message, else the generic one. */
val Result.Error.userMessage: TextRef
    get() = (this as? Result.Error.Api)?.userErrorMessage ?: TextRef.stringRes(R.string.common_error_generic)

fun <T : Any> T.logApiError(
    error: Result.Error.Api,
    messageBlock: () -> String,
) {
    val message = "${messageBlock()} | ${error.createLoggableErrorMessage()}"
    // Intercepted calls and HTTP 422 are logged as warnings; anything else, such as a 500, is
    // logged as an error.
    if (error.intercepted || error.httpStatusCode == 422) {
        if (Logger.isLoggable(Severity.WARN)) {
            Logger.logWarn(this, message, null)
        }
    } else {
        if (Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(this, message, null)
        }
    }
}

/**
 * For example, status 401, intercepted, with codes [a, b] gives "HTTP 401 (intercepted) with error
 * codes=[a, b]".
 */
private fun Result.Error.Api.createLoggableErrorMessage(): String {
    val message = StringBuilder()
    message.append("HTTP $httpStatusCode")

    if (intercepted) {
        message.append(" (intercepted)")
    }

    val codes = errors.map { it.code }
    // With no errors, only the status part remains, for example "HTTP 500".
    if (codes.isNotEmpty()) {
        message.append(" with error codes=$codes")
    }

    return message.toString()
}

/**
 * Each emitted Result goes to exactly one handler inside RxJava's map. An exception thrown by a
 * handler reaches subscribers as the Single's error.
 */
inline fun <T : Any, R> Single<Result<T>>.mapResult(
    crossinline onSuccess: (T) -> R,
    crossinline onApiError: (Result.Error.Api) -> R,
    crossinline onConnectivityError: (Result.Error.Connectivity) -> R,
    crossinline onGenericError: (Result.Error.Generic) -> R,
): Single<R> = map { result ->
    when (result) {
        is Result.Success -> onSuccess(result.data)
        is Result.Error.Api -> onApiError(result)
        is Result.Error.Connectivity -> onConnectivityError(result)
        is Result.Error.Generic -> onGenericError(result)
    }
}

/**
 * Like mapResult, but the chosen handler returns a Single, which flatMap subscribes to, so a
 * handler can start further async work.
 */
inline fun <T : Any, R> Single<Result<T>>.flatMapResult(
    crossinline onSuccess: (T) -> Single<R>,
    crossinline onApiError: (Result.Error.Api) -> Single<R>,
    crossinline onConnectivityError: (Result.Error.Connectivity) -> Single<R>,
    crossinline onGenericError: (Result.Error.Generic) -> Single<R>,
): Single<R> = flatMap { result ->
    when (result) {
        is Result.Success -> onSuccess(result.data)
        is Result.Error.Api -> onApiError(result)
        is Result.Error.Connectivity -> onConnectivityError(result)
        is Result.Error.Generic -> onGenericError(result)
    }
}

/**
 * Synchronous counterpart of mapResult for a Result that is already at hand.
 */
fun <T, R> Result<T>.map(
    onSuccess: (T) -> R,
    onApiError: (Result.Error.Api) -> R,
    onConnectivityError: (Result.Error.Connectivity) -> R,
    onGenericError: (Result.Error.Generic) -> R,
): R = when (this) {
    is Result.Success -> onSuccess(data)
    is Result.Error.Api -> onApiError(this)
    is Result.Error.Connectivity -> onConnectivityError(this)
    is Result.Error.Generic -> onGenericError(this)
}

/**
 * Matches ApiError.code against code.string; returns false when errors is empty.
 */
fun Result.Error.Api.hasErrorCode(code: ApiErrorCode): Boolean = errors.any { it.code == code.string }

/**
 * The outcome of a server call: its data, or why it failed.
 */
sealed class Result<out T> {

    data class Success<out T>(val data: T) : Result<T>()

    /**
     * Extends Result<Nothing>, so through the covariant T any Error fits any Result<T>.
     */
    sealed class Error : Result<Nothing>() {

        /** The server answered with an error status; intercepted when the app refused the call itself. */
        data class Api(
            val errors: List<ApiError>,
            val httpStatusCode: Int,
            val intercepted: Boolean = false,
        ) : Error()

        /**
         * Holds only the Throwable, like Generic; handlers tell the two apart by type alone.
         */
        data class Connectivity(val throwable: Throwable) : Error()

        data class Generic(val throwable: Throwable) : Error()
    }
}
