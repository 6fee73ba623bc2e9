package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.textref.TextRef

/**
 * Header with empty time text and empty TextRefs, used before real values exist.
 */
fun BookingHeaderModel() = BookingHeaderModel("", TextRef.EMPTY, TextRef.EMPTY)
