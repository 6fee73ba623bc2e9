/*
 * Converts API locations to map coordinates and folds a list of points into one LatLngBounds that
 * covers them all.
 */
package com.dormeria.utils.extensions

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.dormeria.api.models.ApiLocation

fun ApiLocation.toLatLng() = LatLng(lat, lng)

/** The smallest bounds around the points; there must be at least one. */
fun List<LatLng>.toBounds(): LatLngBounds = fold(LatLngBounds.builder()) { builder, point -> builder.include(point) }.build()
