/*
 * Wires the marketing switch into the knot. A check becomes a pending operation carrying an Update
 * with the user's current version. The Update is sent to the server, and its result comes back as
 * a Checked change for the success or failure reducer. A successful update also hands the new user
 * to onUser before the result is reduced.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.api.models.ApiUser
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.api.service.errorMessage
import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot

/**
 * The discounts and promotions switch: a check asks the server to change the user's marketing
 * flag; the result says whether the app may show notifications at all.
 */
internal class MarketingDelegate(
    private val iokiService: IokiService,
    private val onUser: (ApiUser) -> Unit,
    private val notificationsEnabled: () -> Boolean,
) {

    sealed class Change {
        data class Check(val on: Boolean) : Change()

        sealed class Checked : Change() {
            /**
             * on is the server's flag, or the requested value when the server returns none.
             * notificationsEnabled is read when the answer arrives.
             */
            data class Success(val action: Action, val on: Boolean, val notificationsEnabled: Boolean) : Checked()
            data class Failure(val action: Action, val message: TextRef?) : Checked()
        }
    }

    /**
     * version is the user version known to the state when the check started, and it is sent with
     * the request.
     */
    data class Update(val on: Boolean, val version: Int) : Action

    fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                // A second check while this switch is pending is ignored, so at most one marketing
                // Update is in flight.
                reduce<Change.Check> { change ->
                    startSwitchChange(change.on, { it.marketing }, { copy(marketing = it) }) { version -> Update(change.on, version) }
                }
                reduce<Change.Checked.Success> { change -> MarketingDelegateSuccessReducer(this@changes)(this, change) }
                reduce<Change.Checked.Failure> { change -> MarketingDelegateFailureReducer(this@changes)(this, change) }
            }
            actions {
                perform<Update> {
                    // Each result becomes a Checked change carrying this same action. A
                    // Result.Error passes its errorMessage, which may be null.
                    flatMapSingle { action ->
                        iokiService.updateUser(ApiUserRequest(action.version, marketing = action.on), onUser).map { result ->
                            when (result) {
                                is Result.Success -> Change.Checked.Success(action, result.data.marketing ?: action.on, notificationsEnabled())
                                is Result.Error -> Change.Checked.Failure(action, result.errorMessage)
                            }
                        }
                    }
                }
            }
        }
    }
}
