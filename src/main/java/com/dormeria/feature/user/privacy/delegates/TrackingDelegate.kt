/*
 * Follows the same flow as the marketing switch. A check starts a pending operation with an
 * Update, the Update is sent with the tracking flag, and the result returns as a Checked change.
 * Unlike marketing, a success carries the server's new user version, and a failure uses
 * userMessage.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.api.models.ApiUser
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot

/**
 * The tracking switch: a check asks the server to change the user's tracking flag.
 */
internal class TrackingDelegate(
    private val iokiService: IokiService,
    private val onUser: (ApiUser) -> Unit,
) {

    sealed class Change {
        data class Check(val on: Boolean) : Change()

        sealed class Checked : Change() {
            /**
             * version is the user's version after the update. on falls back to the requested value
             * when the server returns no tracking flag.
             */
            data class Success(val action: Action, val version: Int, val on: Boolean) : Checked()
            data class Failure(val action: Action, val message: TextRef?) : Checked()
        }
    }

    data class Update(val on: Boolean, val version: Int) : Action

    fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                // Ignored while a tracking change is pending, or when the state has no tracking
                // switch.
                reduce<Change.Check> { change ->
                    startSwitchChange(change.on, { it.tracking }, { copy(tracking = it) }) { version -> Update(change.on, version) }
                }
                reduce<Change.Checked.Success> { change -> TrackingSuccessReducer(this@changes)(this, change) }
                reduce<Change.Checked.Failure> { change -> TrackingFailureReducer(this@changes)(this, change) }
            }
            actions {
                perform<Update> {
                    // onUser runs before the result is mapped, so the user subject, and through it
                    // the tracking provider, learn of a success before the reducer does.
                    flatMapSingle { action ->
                        iokiService.updateUser(ApiUserRequest(action.version, tracking = action.on), onUser).map { result ->
                            when (result) {
                                is Result.Success -> Change.Checked.Success(action, result.data.version, result.data.tracking ?: action.on)
                                is Result.Error -> Change.Checked.Failure(action, result.userMessage)
                            }
                        }
                    }
                }
            }
        }
    }
}
