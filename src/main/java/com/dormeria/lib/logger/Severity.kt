/*
 * Levels asked about through Logger.isLoggable; their ordinals run from DEBUG 0 to ERROR 3.
 */
package com.dormeria.lib.logger

enum class Severity {
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
