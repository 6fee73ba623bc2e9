// Stand-in for Firebase Cloud Messaging, which needs Google Play services and Google's servers
// for a push token: it hands out one token for this device, made once and kept in memory.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /**
     * This makes a new token each time the process starts, unlike Firebase Cloud Messaging, which
     * keeps its token across restarts.
     */
    private val deviceToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
