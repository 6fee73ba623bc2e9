/*
 * Renders the Compose UI for a ride booking screen from prepared models: a header with time,
 * duration and transport types, a scrollable itinerary of hops, and a bottom area that depends on
 * whether the ride can be booked. BookingContent wraps everything in IokiTheme and a themed
 * Surface and hands the model to BookingContentBody. Itinerary walks the hop list once and picks a
 * composable per position: origin and destination rows, walking legs and transit segments, with a
 * NextStepArrow between steps. Bottom chooses one of three footers from the bookable flag and the
 * public transport URL. Apart from the walking-directions links and the fare, book, back and
 * station click callbacks, the composables hold no state of their own.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat.startActivity
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.R
import com.dormeria.lib.compose.composables.pluralResource
import com.dormeria.lib.compose.composables.RoundedFilledButton
import com.dormeria.lib.compose.composables.textRef
import com.dormeria.lib.compose.theme.IokiTheme
import com.dormeria.lib.compose.theme.themeColors

/**
 * Entry composable; applying the theme here lets the themeColors and MaterialTheme typography read
 * in the children below resolve against IokiTheme.
 */
@Composable
internal fun BookingContent(model: BookingContentModel) {
    IokiTheme {
        Surface(
            color = themeColors.surface,
        ) {
            BookingContentBody(model)
        }
    }
}

/**
 * Two-line header: a row with the time text and the weaker-coloured duration, then the transport
 * types below them. The duration and transport types go through textRef, while timeText is used as
 * a plain string.
 */
@Composable
internal fun Header(header: BookingHeaderModel) =
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = header.timeText,
                style = MaterialTheme.typography.h6
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = textRef(header.durationText),
                color = themeColors.onSurfaceWeak,
                style = MaterialTheme.typography.h6
            )
        }
        // A 4.sp line height is set explicitly, so this body2 text does not use the line height
        // from the typography style.
        Text(
            text = textRef(header.transportTypesText),
            lineHeight = 4.sp,
            style = MaterialTheme.typography.body2
        )
    }


/**
 * The column is capped at 320.dp high and scrolls vertically, so a long itinerary stays inside
 * that height instead of pushing the footer down.
 */
@Composable
internal fun Itinerary(hops: List<ItineraryHop>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(maxHeight = 320.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The list index, not the hop's transport mode, decides how the first and last hops
        // render. For three hops the output is: origin, arrow, walk, arrow (index 0); a transit
        // segment or switch, then an arrow (index 1); walk, arrow, destination (index 2). With a
        // single hop, index 0 is also lastIndex, so both the first and last blocks run for it.
        hops.forEachIndexed { index, itineraryHop ->
            if (index == 0) {
                // The origin row takes the first hop's fromTime and fromName, and the walk after
                // it is a clickable directions link (asSwitch false).
                ItineraryOriginOrDestination(R.drawable.ic_start, itineraryHop.fromTime, itineraryHop.fromName)
                NextStepArrow()
                ItineraryWalk(itineraryHop.fromToToDuration, false, itineraryHop.fromLocation, itineraryHop.toLocation)
                NextStepArrow()
            }
            // Middle hops only. A WALK hop here is a transfer between transit legs and is drawn as
            // a non-clickable switch. Any other mode gets the full segment card.
            if (index != 0 && index != hops.lastIndex) {
                if (itineraryHop.transportMode == ApiOfferedSolution.Hop.TransportMode.WALK) {
                    ItineraryWalk(itineraryHop.fromToToDuration, true, itineraryHop.fromLocation, itineraryHop.toLocation)
                    NextStepArrow()
                } else {
                    SingleItinerary(itineraryHop)
                    NextStepArrow()
                }
            }
            // The last hop is always drawn as a walk to the destination, followed by the
            // destination row with its toTime and toName.
            if (index == hops.lastIndex) {
                ItineraryWalk(itineraryHop.fromToToDuration, false, itineraryHop.fromLocation, itineraryHop.toLocation)
                NextStepArrow()
                ItineraryOriginOrDestination(R.drawable.ic_destination, itineraryHop.toTime, itineraryHop.toName)
            }
        }
    }
}

/**
 * One row used for both ends of the trip. The time sits right-aligned in a 64.dp column, then come
 * the icon and a location name cut to one line with an ellipsis.
 */
@Composable
private fun ItineraryOriginOrDestination(icon: Int, time: String, location: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.width(64.dp), horizontalAlignment = Alignment.End) {
            Text(
                text = time,
                style = MaterialTheme.typography.body1,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(8.dp))
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.align(Alignment.CenterVertically)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = location,
            modifier = Modifier.align(Alignment.CenterVertically),
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.body1
        )
    }
}

/**
 * Transit segment card with a fixed height of 96.dp. On the left are the departure and arrival
 * times, in the middle a coloured bar with the mode icon, and on the right the station names with
 * mode info and travel time.
 */
@Composable
private fun SingleItinerary(hop: ItineraryHop) {
    Row(
        modifier = Modifier.height(96.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(modifier = Modifier.width(64.dp), horizontalAlignment = Alignment.End) {
            Text(
                text = hop.fromTime,
                style = MaterialTheme.typography.body1,
                fontWeight = FontWeight.Bold,
            )
            // The weighted spacer takes the remaining height of the 96.dp row, which pushes toTime
            // to the bottom so it lines up with toName.
            Spacer(Modifier.weight(1f))
            Text(
                text = hop.toTime,
                style = MaterialTheme.typography.body1,
                fontWeight = FontWeight.Bold,
            )
        }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A 10.dp-wide rounded bar in the hop's transport colour runs the full card height
            // behind the icon, centred in the 40.dp column.
            Box(
                modifier = Modifier
                    .size(10.dp, 96.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .background(colorResource(hop.transportColor))
                    .align(Alignment.Center)
            )
            // DRT icons are drawn at 40×40.dp and turned 180 degrees. Other modes get a 24.dp
            // width and keep their orientation. Both cases are centred over the bar.
            val imageModifier = Modifier
                .let {
                    if (hop.transportMode == ApiOfferedSolution.Hop.TransportMode.DRT) {
                        it.size(40.dp, 40.dp).align(Alignment.Center)
                    } else {
                        it.width(24.dp).align(Alignment.Center)
                    }
                }.let {
                    if (hop.transportMode == ApiOfferedSolution.Hop.TransportMode.DRT) {
                        it.rotate(180f)
                    } else {
                        it
                    }
                }
            Image(
                painter = painterResource(hop.transportIcon),
                contentDescription = null,
                modifier = imageModifier
            )
        }
        Column(
            horizontalAlignment = Alignment.Start,
        ) {
            // The station name is clickable only when a station id exists. The null check inside
            // the lambda also keeps onStationClicked from ever receiving null.
            Text(
                text = hop.fromName,
                modifier = Modifier
                    .clickable(enabled = hop.fromStationId != null) {
                        hop.fromStationId?.let { hop.onStationClicked.invoke(it) }
                    },
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = textRef(hop.transportModeInformation),
                    color = themeColors.onSurfaceWeak,
                    style = MaterialTheme.typography.body2
                )
                // fromToToDuration is passed twice: once as the plural count that picks the form,
                // and once as the format argument shown in the text.
                Text(
                    text = pluralResource(
                        R.plurals.ride_booking_travel_time,
                        hop.fromToToDuration,
                        hop.fromToToDuration
                    ),
                    color = themeColors.onSurfaceWeak,
                    style = MaterialTheme.typography.body2
                )
            }
            Text(
                text = hop.toName,
                modifier = Modifier
                    .clickable(enabled = hop.toStationId != null) {
                        hop.toStationId?.let { hop.onStationClicked.invoke(it) }
                    },
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1
            )
        }
    }
}

/**
 * Walking leg row, indented by 72.dp (the 64.dp time column plus the 8.dp spacer) so it lines up
 * with the itinerary icons. When asSwitch is true, the row is a non-clickable transfer marker with
 * a shuffle icon and no directions icon.
 */
@Composable
private fun ItineraryWalk(
    fromToToDuration: Int,
    asSwitch: Boolean = false,
    fromLocation: Point,
    toLocation: Point,
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .padding(start = 72.dp)
            .clickable(enabled = asSwitch.not()) {
                // Coordinates are formatted as "latitude,longitude" for the origin and destination
                // parameters of the Google Maps directions URL, with travelmode=walking.
                val from = "${fromLocation.latitude},${fromLocation.longitude}"
                val to = "${toLocation.latitude},${toLocation.longitude}"
                val url =
                    "https://www.google.com/maps/dir/?api=1&origin=$from&destination=$to&travelmode=walking"
                // The ACTION_VIEW intent goes to whatever app handles the URL. It starts from the
                // composition's LocalContext.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(context, intent, null)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            painter = painterResource(
                if (!asSwitch) R.drawable.ic_directions_walk else R.drawable.ic_shuffle
            ),
            contentDescription = null,
            tint = themeColors.onSurfaceWeak
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = pluralResource(
                id = R.plurals.ride_booking_walking_time,
                count = fromToToDuration,
                fromToToDuration
            ),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = MaterialTheme.typography.body2
        )
        // Only clickable walks (non-switch) show the trailing directions icon, tinted
        // onSurfacePrimary, as a hint that tapping opens directions.
        if (!asSwitch) {
            Spacer(Modifier.width(12.dp))
            Icon(
                painter = painterResource(R.drawable.ic_directions),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterVertically),
                tint = themeColors.onSurfacePrimary
            )
        }
    }
}

/**
 * The down arrow between steps uses the same 72.dp indent as the walk rows, so the arrows and
 * walks form one vertical line.
 */
@Composable
private fun NextStepArrow() {
    Icon(
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.padding(start = 72.dp),
        tint = themeColors.onSurfaceWeak
    )
}

/**
 * Footer selection. A null bookable renders nothing, because the early return leaves the
 * composable empty. True shows fare and booking. False with a URL offers the public transport
 * alternative. False with no URL shows only a back button.
 */
@Composable
internal fun Bottom(bottom: BookingBottomModel) {
    val bookable = bottom.bookable ?: return
    if (bookable) {
        BookRideBottom(
            fareText = textRef(bottom.fareText),
            dateAndPassengerText = textRef(bottom.dateAndPassengerText),
            onFareClicked = bottom.onFareClicked,
            onBookClicked = bottom.onBookedClicked
        )
    } else if (!bookable && bottom.publicTransportUrl != null) {
        // The context is read during composition because LocalContext cannot be accessed inside
        // the click lambda that runs later.
        val context = LocalContext.current
        PublicTransportBottom {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(bottom.publicTransportUrl)
            // If no installed app can handle the URL, startActivity throws
            // ActivityNotFoundException. That case is caught and a short toast with the
            // missing-app message is shown.
            try {
                startActivity(context, intent, null)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    context.getString(R.string.cancellation_pt_app_missing),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    } else {
        BackBottom(bottom.onBackClicked)
    }
}

/**
 * Booking footer. The fare and the date/passenger lines form one clickable block that calls
 * onFareClicked, separate from the book button's onBookClicked.
 */
@Composable
private fun BookRideBottom(
    fareText: String,
    dateAndPassengerText: String,
    onFareClicked: () -> Unit,
    onBookClicked: () -> Unit
) {
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            Modifier.clickable(onClick = onFareClicked),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                fareText,
                color = themeColors.onSurfacePrimary,
                style = MaterialTheme.typography.subtitle2
            )
            Text(
                dateAndPassengerText,
                color = themeColors.onSurfaceWeak,
                style = MaterialTheme.typography.body2
            )
        }
        Spacer(Modifier.height(16.dp))
        RoundedFilledButton(
            text = stringResource(R.string.ride_book),
            onClick = onBookClicked
        )
    }
}

/**
 * Footer for rides that cannot be booked but have a public transport link. It shows an explanatory
 * text and a button that runs the caller's URL-opening lambda.
 */
@Composable
private fun PublicTransportBottom(onPublicTransportUrlClicked: () -> Unit) {
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.ride_booking_public_transport_alternative_info),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = themeColors.onSurfaceWeak,
            style = MaterialTheme.typography.body2
        )
        Spacer(Modifier.height(16.dp))
        RoundedFilledButton(
            text = stringResource(R.string.cancellation_pt_open_app),
            onClick = onPublicTransportUrlClicked
        )
    }
}

/**
 * Fallback footer with only a full-width centred back button, used when the ride cannot be booked
 * and there is no public transport URL.
 */
@Composable
private fun BackBottom(onBackClicked: () -> Unit) {
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RoundedFilledButton(
            text = stringResource(R.string.common_back),
            onClick = onBackClicked
        )
    }
}
