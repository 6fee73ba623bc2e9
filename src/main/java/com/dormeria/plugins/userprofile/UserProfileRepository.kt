/*
 * Loads the user's profile once from the server and shares it with every subscriber.
 */
package com.dormeria.plugins.userprofile

import com.dormeria.api.models.ApiUser
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import io.reactivex.Observable
import javax.inject.Inject

/** The signed-in user's name, as the server has it. */
data class UserProfile(val firstName: String?, val lastName: String?)

interface UserProfileRepository {
    /** The profile, loaded once for this repository; each subscriber gets it when it has arrived. */
    val userProfile: Observable<UserProfile>
}

/** The user's profile, waiting for it where it has not arrived yet. */
fun UserProfileRepository.getPresentUserProfile(): Observable<UserProfile> = userProfile

class DefaultUserProfileRepository @Inject constructor(iokiService: IokiService) : UserProfileRepository {
    /**
     * The request starts at the first subscription; replay(1) with autoConnect shares that one
     * request and replays its profile, and a Result that is not Success yields no profile, an
     * outcome that is replayed too.
     */
    override val userProfile: Observable<UserProfile> = iokiService.getUser()
        .toObservable()
        .ofType(Result.Success::class.java)
        .map { (it.data as ApiUser).let { user -> UserProfile(user.firstName, user.lastName) } }
        .replay(1)
        .autoConnect()
}
