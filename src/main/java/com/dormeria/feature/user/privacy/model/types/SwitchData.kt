package com.dormeria.feature.user.privacy.model.types

/**
 * What one switch shows: its position and whether a change of it is under way.
 */
data class SwitchData(
    val enabled: Boolean,
    val progressVisible: Boolean,
)
