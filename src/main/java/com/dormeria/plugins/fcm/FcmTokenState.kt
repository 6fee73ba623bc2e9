/*
 * Declares the registration states and the interfaces that change, store and supply them.
 */
package com.dormeria.plugins.fcm

import io.reactivex.Single
import io.reactivex.subjects.Subject

/** Where the registration of this device's push token with the server stands. */
sealed class State {
    /**
     * A registration in flight; the persistence never stores it, so it lasts only in memory.
     */
    object Registering : State()
    object Registered : State()
    data class NotRegistered(val reason: Reason) : State()
}

enum class Reason {
    /** Never registered, or the registration no longer holds (new token, other user). */
    INVALID,

    /** The last registration failed. */
    ERROR,
}

interface FcmTokenStateRepository {
    /**
     * A Subject: callers can observe it and also push states.
     */
    val state: Subject<State>
    fun registerToken()
    fun invalidateTokenRegistration()
}

interface FcmTokenStatePersistence {
    fun read(): State
    fun store(state: State)
}

interface FcmTokenProvider {
    val currentFcmToken: Single<String>
}
