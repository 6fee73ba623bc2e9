/*
 * One key per strategy class: outdated version, terms of service, unauthorized user.
 */
package com.dormeria.ui.screens.strategies

/**
 * An app-wide reaction that a screen may switch off (see StrategyOverrides).
 */
enum class IokiStrategy {
    OutDatedVersion,
    TermsOfService,
    Unauthorized,
}
