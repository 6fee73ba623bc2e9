/*
 * Copies the name and value of an AnalyticsUserProperty into a final, non-open holder.
 */
package com.dormeria.lib.tracking.userproperty

public class UserProperty(
    analyticsUserProperty: AnalyticsUserProperty,
) {
    public val name: String = analyticsUserProperty.name

    public val value: String = analyticsUserProperty.value
}
