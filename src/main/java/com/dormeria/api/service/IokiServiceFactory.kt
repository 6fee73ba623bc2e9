/*
 * Builds the Retrofit client of IokiService and its JSON mapping. Requests pass the interceptors
 * in the order added: fixed headers, the bearer token, AuthorizationInterceptor, the Date-header
 * reader, then the 401 check; answers pass back through them in reverse. Moshi tries the Instant,
 * ZoneId and Uri adapters before the reflective Kotlin adapter, which is added last so it serves
 * only the other types.
 */
package com.dormeria.api.service

import com.dormeria.api.retrofit.HeaderInterceptor
import com.dormeria.api.retrofit.ResultCallAdapterFactory
import com.dormeria.plugins.authorization.AuthorizationInterceptor
import com.dormeria.plugins.authorization.UserAuthRepository
import com.dormeria.plugins.authorization.getAccessTokenOrUnauthorized
import com.dormeria.utils.datetime.DateHeaderInterceptor
import com.dormeria.utils.datetime.TimeOffsetProvider
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.schedulers.Schedulers
import android.net.Uri
import java.time.Instant
import java.time.ZoneId
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The client of the ride service at [baseUrl] (ending in "/"). Each call carries the signed-in
 * user's token; without one it fails before it is sent. Each answer's Date header goes to
 * [timeOffsetProvider].
 */
fun createIokiService(
  baseUrl: String,
  userAuthRepository: UserAuthRepository,
  timeOffsetProvider: TimeOffsetProvider,
  headers: Map<String, String> = mapOf("Accept" to "application/json"),
  onUnauthorized: () -> Unit = {},
): IokiService {
  val client = OkHttpClient.Builder()
    .addInterceptor(HeaderInterceptor(headers))
    .addInterceptor { chain ->
      val token = userAuthRepository.getAccessTokenOrUnauthorized()
      // header() replaces any Authorization value already set, so the request carries exactly one
      // bearer token.
      chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
    .addInterceptor(AuthorizationInterceptor())
    .addInterceptor(DateHeaderInterceptor(timeOffsetProvider))
    .addInterceptor { chain -> chain.proceed(chain.request()).also { if (it.code == 401) onUnauthorized() } }
    .build()
  // ResultCallAdapterFactory comes before the Rx factory so that it claims Single<Result<T>> first
  // and can delegate to the Rx one for Single<Response<T>>.
  return Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(client)
    .addCallAdapterFactory(ResultCallAdapterFactory())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
    .addConverterFactory(MoshiConverterFactory.create(createApiMoshi()))
    .build()
    .create(IokiService::class.java)
}

/** The JSON mapping of the Api models: property names as keys, instants as ISO-8601 text. */
fun createApiMoshi(): Moshi = Moshi.Builder()
  .add(InstantAdapter)
  .add(ZoneIdAdapter)
  .add(UriAdapter)
  .addLast(KotlinJsonAdapterFactory())
  .build()

/**
 * Instant text that cannot be parsed fails the decoding of the whole answer, which reaches the
 * caller as a Result.Error.
 */
internal object InstantAdapter {
  @ToJson fun toJson(instant: Instant): String = instant.toString()
  @FromJson fun fromJson(text: String): Instant = Instant.parse(text)
}

/**
 * Writes and reads zone ids such as the region form Europe/Berlin.
 */
internal object ZoneIdAdapter {
  @ToJson fun toJson(zone: ZoneId): String = zone.id
  @FromJson fun fromJson(text: String): ZoneId = ZoneId.of(text)
}

/**
 * Uri.parse does not validate, so any string decodes.
 */
internal object UriAdapter {
  @ToJson fun toJson(uri: Uri): String = uri.toString()
  @FromJson fun fromJson(text: String): Uri = Uri.parse(text)
}
