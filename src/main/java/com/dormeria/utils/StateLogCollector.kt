package com.dormeria.utils

import kotlinx.coroutines.flow.FlowCollector

// Logs each new state, at debug level when isDebug is set and at info level otherwise.
private class StateLogCollector<T>(
    private val isDebug: Boolean,
    private val logDebug: (String) -> Unit,
    private val logInfo: (String) -> Unit
) : FlowCollector<T> {
    /**
     * The value is written using its toString output.
     */
    override suspend fun emit(value: T) {
        if (isDebug) {
            logDebug("State: $value")
        } else {
            logInfo("State: $value")
        }
    }
}
