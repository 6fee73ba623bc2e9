package com.dormeria.ui.screens.ride.status

import android.content.res.Resources
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.ui.formatters.address.AddressFormatter
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeRangeFormatter
import java.time.Instant

/** A value with what the screen needs to turn it into text: the time now, resources, formatters. */
class Mappable<out T>(
    val value: T,
    val now: Instant,
    val resources: Resources,
    val timeFormatter: TimeFormatter,
    val timeRangeFormatter: TimeRangeFormatter,
    val addressFormatter: AddressFormatter,
    val formatMoneyAction: FormatMoneyAction,
    val formatPaymentMethodAction: FormatPaymentMethodAction,
)
