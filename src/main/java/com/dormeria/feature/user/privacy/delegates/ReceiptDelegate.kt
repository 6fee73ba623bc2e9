/*
 * Runs the payment-receipt switch through Knot. A Check change turns into either an
 * e-mail-required dialog or a switch change carrying an Update action. The Update becomes an
 * updateUser request with receiptsByEmail set, and its Result is mapped back into a Checked
 * Success or Failure change. Separate reducer classes apply those results, and each ignores a
 * result whose action is not the one pending on the receipt switch.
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
 * Dialog for turning receipts on without an e-mail address; the positive button emits
 * Event.GotoAccount, and each button has its own analytics event.
 */
private fun emailRequiredDialog() = DialogData(
    title = TextRef.stringRes(R.string.privacy_payment_receipts),
    message = TextRef.stringRes(R.string.privacy_email_required_for_receipts),
    positiveButton = DialogData.Button(
        title = TextRef.stringRes(R.string.privacy_goto_account),
        analyticsEvent = Dialog.PermissionReceipt.GoCtaTap,
        event = Event.GotoAccount
    ),
    negativeButton = DialogData.Button(
        title = TextRef.stringRes(R.string.common_cancel),
        analyticsEvent = Dialog.PermissionReceipt.CancelCtaTap,
    ),
)

/**
 * The receipt switch: a check asks the server to change the user's receiptsByEmail flag.
 */
internal class ReceiptDelegate(
    private val iokiService: IokiService,
    private val onUser: (ApiUser) -> Unit,
) {

    sealed class Change {
        data class Check(val on: Boolean) : Change()

        sealed class Checked : Change() {
            /**
             * on holds the server's receiptsByEmail value, or the requested value if the reply
             * omits it; the success reducer stores version as userVersion.
             */
            data class Success(val action: Action, val version: Int, val on: Boolean) : Checked()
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
                    else startSwitchChange(change.on, { it.receipt }, { copy(receipt = it) }) { version -> Update(change.on, version) }
                }
                // Each change gets its own reducer instance, which wraps this changes builder for
                // only and plus.
                reduce<Change.Checked.Success> { change -> ReceiptDelegateSuccessReducer(this@changes)(this, change) }
                reduce<Change.Checked.Failure> { change -> ReceiptDelegateFailureReducer(this@changes)(this, change) }
            }
            actions {
                perform<Update> {
                    // With flatMapSingle, several requests can be in flight and finish out of
                    // order, so the reducers rely on the action match to discard stale replies.
                    flatMapSingle { action ->
                        iokiService.updateUser(ApiUserRequest(action.version, receiptsByEmail = action.on), onUser).map { result ->
                            when (result) {
                                is Result.Success -> Change.Checked.Success(action, result.data.version, result.data.receiptsByEmail ?: action.on)
                                is Result.Error -> Change.Checked.Failure(action, result.userMessage)
                            }
                        }
                    }
                }
            }
        }
    }
}
