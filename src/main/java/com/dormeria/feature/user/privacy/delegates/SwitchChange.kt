/*
 * Shared helpers for the privacy switch delegates. They start a pending change, send a user update
 * that reports the new user, and merge a server flag into an existing switch.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.api.models.ApiUser
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.feature.user.privacy.model.Switch
import com.dormeria.feature.user.privacy.R
import com.dormeria.textref.TextRef
import de.halfbit.knot.Effect
import io.reactivex.Single

/**
 * Starts a change of one switch: the switch gets a pending operation that holds the action which
 * asks the server for it, based on the user's current version. Without the switch, or while a
 * change of it is pending, nothing happens.
 */
internal fun State.startSwitchChange(
    on: Boolean,
    switchOf: (State.Ready) -> Switch?,
    withSwitch: State.Ready.(Switch) -> State.Ready,
    actionFor: (version: Int) -> Action,
): Effect<State, Action> {
    val ready = this as? State.Ready
    val switch = ready?.let(switchOf)
    // For example, take a Ready state with userVersion 7 and marketing off with no operation, and
    // check it on. The action is Update(true, 7), and the switch holds Operation(true, that
    // action). Checking again before the result returns keeps the state and emits no action.
    if (ready == null || switch == null || switch.operation != null) return Effect.WithAction(this, null)
    val action = actionFor(ready.userVersion)
    return Effect.WithAction(ready.withSwitch(switch.copy(operation = Switch.Operation(on, action))), action)
}

/** Sends the change of the user's flags; on success [onUser] gets the user as it is now. */
internal fun IokiService.updateUser(request: ApiUserRequest, onUser: (ApiUser) -> Unit): Single<Result<ApiUser>> =
    updateUser(request).doOnSuccess { if (it is Result.Success) onUser(it.data) }

/** A switch with the new value that keeps its pending operation; null where the user has no such flag. */
internal fun Switch?.copyNullableSwitch(enabled: Boolean?): Switch? = when {
    // A null flag removes the switch, even one with a pending operation. For example, enabled true
    // on a null switch gives a new Switch(true).
    enabled == null -> null
    this == null -> Switch(enabled)
    else -> copy(enabled = enabled)
}

/** Shown when a failed change brings no message of the server's. */
internal val genericError: TextRef = TextRef.stringRes(R.string.common_error_generic)
