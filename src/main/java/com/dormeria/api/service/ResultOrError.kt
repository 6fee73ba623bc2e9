/*
 * Turns the service's Result values into plain Rx values and errors, and retries calls that the
 * server rejected with a conflict. mapResultOrError unwraps Success into the Single's value and
 * moves every error case into the error channel, wrapping API errors in ApiErrorException.
 * Retryable reads that wrapper's status to spot a 409 and then subscribes to a freshly built
 * Single.
 */
package com.dormeria.api.service

import io.reactivex.Single

/** Carries an API error through an Rx error channel; see mapResultOrError. */
class ApiErrorException(val error: Result.Error.Api) :
  Exception("HTTP ${error.httpStatusCode} ${error.errors.map { it.code }}")

/**
 * Success gives its data; an API error fails with [ApiErrorException], the others with their
 * throwable. [resultMapper] may first turn one result into another.
 */
fun <T, R> Single<Result<T>>.mapResultOrError(resultMapper: (Result<T>) -> Result<R>): Single<R> =
  map { result ->
    when (val mapped = resultMapper(result)) {
      is Result.Success -> mapped.data
      is Result.Error.Api -> throw ApiErrorException(mapped)
      is Result.Error.Connectivity -> throw mapped.throwable
      is Result.Error.Generic -> throw mapped.throwable
    }
  }

/**
 * Same unwrapping with no mapping step: the identity mapper passes each result through as it came.
 */
fun <T> Single<Result<T>>.mapResultOrError(): Single<T> = mapResultOrError { it }

object Retryable {
  private const val HTTP_CONFLICT = 409

  /**
   * Runs [action]; when it fails with an HTTP 409 conflict (the data changed on the server),
   * runs [retry] once, and when that conflicts too, gives [fallback]. Other errors pass through.
   */
  fun <T : Any> retryOnConflict(
    retry: () -> Single<T>,
    fallback: () -> Single<T>,
    action: () -> Single<T>,
  ): Single<T> =
    action().onConflict { retry().onConflict(fallback) }

  /**
   * Only an ApiErrorException with status 409 triggers next; connectivity, generic and other API
   * errors are re-emitted unchanged. next builds its Single only on conflict, and the fallback's
   * own errors are not caught, so a 409 from the fallback reaches the caller.
   */
  private fun <T : Any> Single<T>.onConflict(next: () -> Single<T>): Single<T> =
    onErrorResumeNext { e: Throwable ->
      if ((e as? ApiErrorException)?.error?.httpStatusCode == HTTP_CONFLICT) next() else Single.error(e)
    }
}
