/*
 * Drives the newsletter switch with Knot. A Check change either raises an e-mail-required dialog
 * or starts a switch change that emits an Update action. The Update is sent to the server through
 * updateUser, and the reply comes back as a Checked Success or Failure change. Separate reducers
 * handle both results, and each acts only when the result's action is the one held by the switch's
 * pending operation.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.api.models.ApiUser
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.feature.user.privacy.R
import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.Event
import com.dormeria.feature.user.privacy.model.Signal
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.feature.user.privacy.model.types.DialogData
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot

/**
 * Shown when the user turns the newsletter on without an e-mail address; its positive button sends
 * Event.GotoAccount, and each button carries its own analytics event.
 */
private fun emailRequiredDialog() = DialogData(
    title = TextRef.stringRes(R.string.privacy_newsletter),
    message = TextRef.stringRes(R.string.privacy_email_required_for_newsletter),
    positiveButton = DialogData.Button(
        title = TextRef.stringRes(R.string.privacy_goto_account),
        analyticsEvent = Dialog.PermissionNewsletter.GoCtaTap,
        event = Event.GotoAccount
    ),
    negativeButton = DialogData.Button(
        title = TextRef.stringRes(R.string.common_cancel),
        analyticsEvent = Dialog.PermissionNewsletter.CancelCtaTap,
    ),
)

/**
 * The newsletter switch: a check asks the server to change the user's newsletter flag.
 */
internal class NewsletterDelegate(
    private val iokiService: IokiService,
    private val onUser: (ApiUser) -> Unit,
) {

    sealed class Change {
        data class Check(val on: Boolean) : Change()

        sealed class Checked : Change() {
            /**
             * enabled is the server's newsletter value, falling back to the requested one; version
             * replaces userVersion on success.
             */
            data class Success(val action: Action, val version: Int, val enabled: Boolean) : Checked()
            data class Failure(val action: Action, val message: TextRef?) : Checked()
        }
    }

    data class Update(val on: Boolean, val version: Int) : Action

    fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                reduce<Change.Check> { change ->
                    // Without an e-mail address there is nothing to send to: the dialog offers the account instead.
                    if (change.on && this is State.Ready && userEmail == null) this + Signal.ShowDialog(emailRequiredDialog()).asAction()
                    else startSwitchChange(change.on, { it.newsletter }, { copy(newsletter = it) }) { version -> Update(change.on, version) }
                }
                // A new reducer object is built for each change and takes this changes builder, so
                // it can produce effects with only and plus.
                reduce<Change.Checked.Success> { change -> NewsletterDelegateSuccessReducer(this@changes)(this, change) }
                reduce<Change.Checked.Failure> { change -> NewsletterDelegateFailureReducer(this@changes)(this, change) }
            }
            actions {
                perform<Update> {
                    // flatMapSingle lets requests overlap and their replies arrive in any order,
                    // which is why the reducers drop replies whose action no longer matches the
                    // pending operation.
                    flatMapSingle { action ->
                        iokiService.updateUser(ApiUserRequest(action.version, newsletter = action.on), onUser).map { result ->
                            when (result) {
                                is Result.Success -> Change.Checked.Success(action, result.data.version, result.data.newsletter ?: action.on)
                                is Result.Error -> Change.Checked.Failure(action, result.userMessage)
                            }
                        }
                    }
                }
            }
        }
    }
}
