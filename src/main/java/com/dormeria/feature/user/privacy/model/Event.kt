/*
 * Its one case is turned by the view model into a navigate-back signal.
 */
package com.dormeria.feature.user.privacy.model

/**
 * What the user chose in one of the screen's dialogs.
 */
sealed class Event {
    object GotoAccount : Event()
}
