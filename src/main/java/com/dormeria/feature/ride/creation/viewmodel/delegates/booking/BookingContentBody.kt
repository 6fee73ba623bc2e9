/*
 * Lays out the booking sheet as one full-width column: the header, an optional itinerary of hops
 * and the bottom section, separated by 16dp spacers. The layout object only holds its model.
 * BookingContentBody wraps it in a plain composable function.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Renders the booking sheet from one model that is fixed when the object is built.
 */
internal class BookingContentLayout(
    private val model: BookingContentModel,
) {
    @Composable
    fun Content() {
        // Horizontal and bottom padding are 16dp and top padding is zero, so the header starts at
        // the sheet's top edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Header(model.header)
            Spacer(modifier = Modifier.height(16.dp))
            // With no hops the itinerary is skipped but both spacers remain, so the header and the
            // bottom section sit 32dp apart.
            if (model.hops.isNotEmpty()) {
                Itinerary(model.hops)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Bottom(bottom = model.bottom)
        }
    }
}

/**
 * A new layout object is built on each call, so it renders the model that was passed in on that
 * call.
 */
@Composable
internal fun BookingContentBody(model: BookingContentModel) = BookingContentLayout(model).Content()
