/*
 * Two fixed values of the ui_style user property, one for each theme.
 */
package com.dormeria.lib.tracking.userproperty

@Suppress("unused")
public object UIStyle {
    public object Light : AnalyticsUserProperty(name = "ui_style", value = "light_theme")

    public object Dark : AnalyticsUserProperty(name = "ui_style", value = "dark_theme")
}
