/*
 * Turns each emitted privacy data into a PrivacyDataSuccess change for the knot's reducer. It
 * registers no actions, so it only reads data and never writes to the server.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable

/**
 * Feeds the user's privacy data into the state, each time it is known anew.
 */
internal class ObservePrivacyDataDelegate(private val privacyData: Observable<PrivacyData>) {

    /**
     * A null flag is one the user does not have. userVersion is the version that later switch
     * updates send.
     */
    data class PrivacyData(
        val privacyPolicyUrl: String?,
        val userVersion: Int,
        val userEmail: String?,
        val receipt: Boolean?,
        val newsletter: Boolean?,
        val marketing: Boolean?,
        val tracking: Boolean?,
        val marketingNotificationsEnabled: Boolean,
    )

    sealed class Change {
        data class PrivacyDataSuccess(val data: PrivacyData) : Change()
    }

    fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                reduce<Change.PrivacyDataSuccess> { change -> ObservePrivacyDataReducer(this@changes)(this, change) }
            }
            events {
                // Every emission becomes a change, including repeats of equal data.
                source { privacyData.map { Change.PrivacyDataSuccess(it) } }
            }
        }
    }
}
