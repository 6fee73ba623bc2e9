/*
 * Holds the signed-in user's auth in memory and in storage, and emits each change to subscribers.
 */
package com.dormeria.plugins.authorization

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

interface UserAuthRepository {
    /** The signed-in user's auth, Absent when signed out; replays the current value. */
    val userAuth: Observable<Optional<UserAuth>>
    /**
     * The current auth, read without subscribing; null when signed out.
     */
    val userAuthValue: UserAuth?

    /** Sign-in sets the auth, logout sets null. */
    fun setUserAuth(userAuth: UserAuth?)
}

/**
 * Keeps the auth in [persistence], so it survives app starts.
 */
class DefaultUserAuthRepository(
    private val persistence: UserAuthPersistence,
) : UserAuthRepository {
    /**
     * Seeded from storage on construction, so the first subscriber gets the stored auth at once.
     */
    private val subject = BehaviorSubject.createDefault(persistence.userAuth.toOptional())

    /**
     * hide() keeps callers from casting back to the subject and pushing values.
     */
    override val userAuth: Observable<Optional<UserAuth>> = subject.hide()

    override val userAuthValue: UserAuth?
        get() = subject.value?.value

    override fun setUserAuth(userAuth: UserAuth?) {
        persistence.userAuth = userAuth
        subject.onNext(userAuth.toOptional())
    }
}
