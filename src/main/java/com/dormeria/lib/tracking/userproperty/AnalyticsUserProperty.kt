package com.dormeria.lib.tracking.userproperty

/** The maximum length of user-property names. */
public const val NAME_MAX_LENGTH: Long = 24

/** The maximum length of user-property values. */
public const val VALUE_MAX_LENGTH: Long = 36

private const val MIN_LENGTH = 1L

public open class AnalyticsUserProperty(
    public val name: String,
    public val value: String,
)
