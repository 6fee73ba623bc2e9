package com.dormeria.ui.screens

import com.dormeria.ui.screens.strategies.IokiStrategy

interface StrategyOverrides {
    /**
     * returns a list of [IokiStrategy]s that will be disabled according to the screen the fragment represents.
     */
    val disabledStrategies: List<IokiStrategy>
        // By default nothing is disabled; screens override this to list strategies to turn off.
        get() = emptyList()
}
