/*
 * Formats Instants in a given zone with one of a few styles, and joins two such times into a
 * range.
 */
package com.dormeria.ui.formatters.time

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import javax.inject.Inject

/** Times in the user's locale, in the zone of the place they belong to. */
class TimeFormatter @Inject constructor() {

    enum class Style(val formatter: DateTimeFormatter) {
        TIME(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)),
        /**
         * A fixed pattern, so the field order stays the same in every locale; only the names are
         * localized.
         */
        DAY(DateTimeFormatter.ofPattern("EEE, d MMM")),
        DATE_MEDIUM(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)),
    }

    /**
     * An Instant carries no zone, so the formatter needs one to find the local time.
     */
    fun format(time: Instant, zone: ZoneId, style: Style): String = style.formatter.withZone(zone).format(time)
}

/** A window of time, as "10:05 – 10:15". */
class TimeRangeFormatter @Inject constructor(private val timeFormatter: TimeFormatter) {

    fun format(range: ClosedRange<Instant>, zone: ZoneId): CharSequence =
        "${timeFormatter.format(range.start, zone, TimeFormatter.Style.TIME)} – ${timeFormatter.format(range.endInclusive, zone, TimeFormatter.Style.TIME)}"
}
