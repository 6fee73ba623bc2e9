/*
 * Retrofit asks this factory about every service method, but it claims only Single<Result<T>>. For
 * those it gets the Rx adapter's Single<Response<T>> for the same call and maps each response or
 * failure to a Result, so the Single never signals an error.
 */
package com.dormeria.api.retrofit

import com.dormeria.api.ApiErrorCode
import com.dormeria.api.models.ApiError
import com.dormeria.api.service.Result
import com.dormeria.plugins.authorization.AccessTokenUnavailableException
import com.squareup.moshi.Types
import io.reactivex.Single
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Adapts `Single<Result<T>>` calls: an HTTP error becomes Result.Error.Api with the parsed error
 * body, a refused unauthenticated call an intercepted Api error (401), another IOException
 * Connectivity, anything else Generic. Needs an Rx Single call adapter after it.
 */
internal class ResultCallAdapterFactory : CallAdapter.Factory() {

  override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
    // Returning null lets Retrofit try the next factory, as happens for a plain Single<ApiUser>.
    if (getRawType(returnType) != Single::class.java) return null
    val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
    if (getRawType(resultType) != Result::class.java) return null
    // For Single<Result<List<ApiProduct>>>, resultType is Result<List<ApiProduct>> and dataType is
    // List<ApiProduct>.
    val dataType = getParameterUpperBound(0, resultType as ParameterizedType)
    // nextCallAdapter starts after this factory. Asking for Response<T> makes the Rx adapter emit
    // non-2xx answers as values instead of errors.
    @Suppress("UNCHECKED_CAST")
    val delegate = retrofit.nextCallAdapter(
      this,
      Types.newParameterizedType(Single::class.java, Types.newParameterizedType(Response::class.java, dataType)),
      annotations,
    ) as CallAdapter<Any, Single<Response<Any>>>
    return ResultCallAdapter(delegate, RetrofitApiErrorsParser(retrofit))
  }

  private class ResultCallAdapter(
    private val delegate: CallAdapter<Any, Single<Response<Any>>>,
    private val errorsParser: ApiErrorsParser,
  ) : CallAdapter<Any, Single<Result<Any>>> {

    /**
     * The body type T, which Retrofit uses to pick the converter.
     */
    override fun responseType(): Type = delegate.responseType()

    override fun adapt(call: Call<Any>): Single<Result<Any>> =
      delegate.adapt(call)
        .map<Result<Any>> { response ->
          val body = response.body()
          // The order matters: error statuses are checked before the body. A null body counts as
          // success only for Unit methods such as registerDevice, so a 204 for getUser becomes
          // Generic.
          when {
            !response.isSuccessful -> Result.Error.Api(errorsParser.parse(response.errorBody()), response.code())
            body == null && responseType() == Unit::class.java -> Result.Success(Unit)
            body == null -> Result.Error.Generic(IllegalStateException("HTTP ${response.code()} without a body"))
            else -> Result.Success(body)
          }
        }
        .onErrorReturn { throwable ->
          when (throwable) {
            is AccessTokenUnavailableException -> Result.Error.Api(
              errors = listOf(ApiError(ApiErrorCode.UNAUTHORIZED.string, null)),
              httpStatusCode = 401,
              intercepted = true,
            )
            is IOException -> Result.Error.Connectivity(throwable)
            else -> Result.Error.Generic(throwable)
          }
        }
  }
}
