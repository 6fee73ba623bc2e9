/*
 * Turns a list of passengers into the rows of a passengers screen. Each row's title is the
 * passenger's full name when one is set, or else a label for its type, and the type also picks the
 * icon. The subtitle names the passenger's enabled options, joined by commas. The Edit and Delete
 * events of each row carry the passenger's position in the source list.
 */
package com.dormeria.lib.passenger.options

import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.PassengerType
import com.dormeria.textref.TextRef

/** A row of the passengers screen; its events say what a tap on it and on its delete button ask for. */
data class PassengerItem(
    val iconResourceId: Int,
    val title: TextRef,
    val subtitleText: TextRef,
    val displayAsterisk: Boolean,
    val removable: Boolean,
    val onItemClickedEvent: PassengerSelectionClickEvent,
    val onDeleteClickedEvent: PassengerSelectionClickEvent,
)

sealed class PassengerSelectionClickEvent {
    data class Edit(val index: Int) : PassengerSelectionClickEvent()
    data class Delete(val index: Int) : PassengerSelectionClickEvent()
}

/**
 * The first passenger can never be removed. For three passengers, removable is false, true, true.
 */
fun List<Passenger>.toPassengerItems(): List<PassengerItem> {
    return mapIndexed { index, passenger ->
        passenger.toPassengerItem(index = index, removable = index > 0)
    }
}

@Suppress("TooGenericExceptionCaught", "NestedBlockDepth")
private fun Passenger.toPassengerItem(index: Int, removable: Boolean): PassengerItem {
    // A null name gives null here, so the type label is used as the title instead.
    val customName = run {
        name?.let { passengerName -> TextRef.string("${passengerName.firstName} ${passengerName.lastName}") }
    }

    val (title, iconResourceId) = when (type) {
        PassengerType.ADULT -> {
            (customName ?: TextRef.stringRes(R.string.ride_options_adult)) to R.drawable.ic_person
        }
        PassengerType.CHILD -> {
            (customName ?: TextRef.stringRes(R.string.ride_options_children)) to R.drawable.ic_child
        }
        PassengerType.INFANT -> {
            (customName ?: TextRef.stringRes(R.string.ride_options_infant)) to R.drawable.ic_baby
        }
    }

    val subtitle = getPassengerSubtitleText(this)

    // The asterisk is shown only when at least one option flag is set and the built subtitle
    // differs from TextRef.EMPTY.
    val displayAsterisk = (publicTransportTicket || wheelchair || bahncard || bluebadge || walker) &&
        subtitle != TextRef.EMPTY

    return PassengerItem(
        iconResourceId = iconResourceId,
        title = title,
        subtitleText = subtitle,
        displayAsterisk = displayAsterisk,
        removable = removable,
        onItemClickedEvent = PassengerSelectionClickEvent.Edit(index),
        onDeleteClickedEvent = PassengerSelectionClickEvent.Delete(index)
    )
}

@Suppress("ComplexMethod")
private fun getPassengerSubtitleText(item: Passenger): TextRef {

    fun publicTransportTicket() = if (item.publicTransportTicket) {
        TextRef.stringRes(R.string.ride_options_public_transport_ticket)
    } else {
        null
    }

    fun bahncard() = if (item.bahncard) {
        TextRef.stringRes(R.string.ride_options_bahncard)
    } else {
        null
    }

    fun wheelChair() = if (item.wheelchair) {
        TextRef.stringRes(R.string.ride_options_wheel_chair)
    } else {
        null
    }

    fun walker() = if (item.walker) {
        TextRef.stringRes(R.string.ride_options_walker)
    } else {
        null
    }

    fun blueBadge() = if (item.bluebadge) {
        TextRef.stringRes(R.string.ride_options_bluebadge)
    } else {
        null
    }

    // The subtitle order is fixed: ticket, bahncard, wheelchair, walker, blue badge.
    return listOfNotNull(publicTransportTicket(), bahncard(), wheelChair(), walker(), blueBadge())
        .commaSeparate()
}

/**
 * The function builds one format string with a %s placeholder per entry and passes the entries as
 * its arguments, so each one is resolved later. Three entries give "%s, %s, %s".
 */
fun List<TextRef>.commaSeparate(): TextRef {
    return when {
        // An empty list gives TextRef.EMPTY, which toPassengerItem compares against to decide the
        // asterisk.
        isEmpty() -> TextRef.EMPTY
        size == 1 -> first() // 1 value can't be used with separator
        else -> {
            val formatString = joinToString(
                separator = ", ",
                prefix = "",
                postfix = "",
                transform = { "%s" }
            )
            TextRef.string(formatString, *toTypedArray())
        }
    }
}
