package com.dormeria.ui.formatters.time

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import javax.inject.Inject

/** Times and dates as the user reads them, in the device's locale and the given zone. */
class TimeFormatter @Inject constructor() {

    enum class Style(val formatter: DateTimeFormatter) {
        TIME(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)),
        DATE_MEDIUM(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)),
    }

    fun format(instant: Instant, zone: ZoneId, style: Style): String = style.formatter.withZone(zone).format(instant)
}
