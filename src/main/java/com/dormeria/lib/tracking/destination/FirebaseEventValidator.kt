/*
 * Validates analytics events and user properties against fixed length, size, prefix and character
 * rules before they go to Firebase. Both methods run their checks in order inside a when, so the
 * first failing rule logs one ERROR message and returns false, and later rules are not evaluated;
 * only input that passes every rule returns true.
 */
package com.dormeria.lib.tracking.destination

import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.userproperty.NAME_MAX_LENGTH
import com.dormeria.lib.tracking.userproperty.VALUE_MAX_LENGTH
import com.dormeria.lib.tracking.userproperty.UserProperty

internal class FirebaseEventValidator : EventValidator {

    /**
     * Compiled once per validator and reused by both methods for names and property values.
     */
    private val regex = ALPHANUMERIC_UNDERSCORES_NO_SPACES.toRegex()

    override fun validate(event: Event) =
        when {
            // Screen events allow longer names: a 50-character name passes as a screen but fails
            // as a regular event.
            event.name.length > getNameMaxLength(event.isScreen) -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(
                        this,
                        "Event name exceeds max length (>(${getNameMaxLength(event.isScreen)}))! ${event.name}",
                        null,
                    )
                }
                false
            }
            // Counts map entries: 25 pass, 26 fail.
            event.data.size > EVENT_DATA_MAX_SIZE -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(
                        this,
                        "Event data exceeds max length (>$EVENT_DATA_MAX_SIZE)! [name = ${event.name}, data = ${event.data}]",
                        null,
                    )
                }
                false
            }
            // Case-insensitive plain prefix match, so "GA_click" and also "gallery_open" are
            // rejected.
            event.name.startsWithAny(true, "firebase", "google", "ga") -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(this, "Event name may not start with a reserved keyword. ${event.name}", null)
                }
                false
            }
            // Applies to screen names too, so a screen named "Home Screen" fails here because of
            // the space.
            !event.name.matches(regex) -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(
                        this,
                        "Event name [${event.name}] may only include alphanumeric characters and underscores (but may not start with an underscore)",
                        null,
                    )
                }
                false
            }
            else -> true
        }

    override fun validate(userProperty: UserProperty) =
        when {
            // NAME_MAX_LENGTH and VALUE_MAX_LENGTH come from the user property package, not from
            // the event limits above.
            userProperty.name.length > NAME_MAX_LENGTH -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(this, "User Property name exceeds max length (>$NAME_MAX_LENGTH)! ${userProperty.name}", null)
                }
                false
            }
            userProperty.value.length > VALUE_MAX_LENGTH -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(this, "User Property value exceeds max length (>$VALUE_MAX_LENGTH)! ${userProperty.value}", null)
                }
                false
            }
            // Same case-insensitive prefix rule as for events; it checks the name only, not the
            // value.
            userProperty.name.startsWithAny(true, "firebase", "google", "ga") -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(this, "User Property name may not start with a reserved keyword. ${userProperty.name}", null)
                }
                false
            }
            !userProperty.name.matches(regex) -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(
                        this,
                        "User Property name [${userProperty.name}] may only include alphanumeric characters and underscores (but may not start with an underscore)",
                        null,
                    )
                }
                false
            }
            // Values must fit the name pattern too, so a value such as "42" or "two words" is
            // rejected.
            !userProperty.value.matches(regex) -> {
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(
                        this,
                        "User Property value [${userProperty.value}] may only include alphanumeric characters and underscores (but may not start with an underscore)",
                        null,
                    )
                }
                false
            }
            else -> true
        }

    /**
     * Selects the limit for both the length check and its log message.
     */
    private fun getNameMaxLength(isScreen: Boolean) =
        if (isScreen) {
            SCREEN_NAME_MAX_LENGTH
        } else {
            EVENT_NAME_MAX_LENGTH
        }
}
