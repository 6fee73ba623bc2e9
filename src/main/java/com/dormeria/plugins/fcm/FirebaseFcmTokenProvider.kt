/*
 * Fetches the Firebase Messaging token and wraps the Task callbacks in a Single.
 */
package com.dormeria.plugins.fcm

import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Single
import javax.inject.Inject

class FirebaseFcmTokenProvider @Inject constructor() : FcmTokenProvider {

    /**
     * Single.create runs per subscription, so each subscriber triggers a new token request.
     */
    override val currentFcmToken: Single<String> = Single.create { emitter ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { emitter.onSuccess(it) }
            .addOnFailureListener { emitter.tryOnError(it) }
    }
}
