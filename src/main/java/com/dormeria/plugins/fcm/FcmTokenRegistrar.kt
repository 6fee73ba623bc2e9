/*
 * Declares token registration and maps its Result to a registration State.
 */
package com.dormeria.plugins.fcm

import com.dormeria.api.service.Result
import io.reactivex.Single

/** Sends this device's push token to the server for the signed-in user. */
interface FcmTokenRegistrar {
    fun registerToken(token: String): Single<Result<Unit>>
}

/**
 * Any Result that is not Success becomes NotRegistered(ERROR).
 */
fun Result<Unit>.toState(): State = if (this is Result.Success) State.Registered else State.NotRegistered(Reason.ERROR)
