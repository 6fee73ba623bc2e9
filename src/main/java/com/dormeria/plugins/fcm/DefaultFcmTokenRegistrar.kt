/*
 * Registers a push token through IokiService.registerDevice, wrapping it in an ApiDeviceRequest
 * and passing the Result back unchanged.
 */
package com.dormeria.plugins.fcm

import com.dormeria.api.models.ApiDeviceRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import io.reactivex.Single
import javax.inject.Inject

class DefaultFcmTokenRegistrar @Inject constructor(
    private val iokiService: IokiService,
) : FcmTokenRegistrar {

    override fun registerToken(token: String): Single<Result<Unit>> = iokiService.registerDevice(ApiDeviceRequest(token))
}
