/*
 * Adds every entry of the map as a header to each request, then passes it down the OkHttp chain.
 */
package com.dormeria.api.retrofit

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(
  private val headers: Map<String, String>
) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val requestBuilder = chain.request().newBuilder()
    headers.forEach { requestBuilder.addHeader(it.key, it.value) }
    return chain.proceed(requestBuilder.build())
  }
}
