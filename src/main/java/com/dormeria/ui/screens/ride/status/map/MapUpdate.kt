/*
 * Two camera targets that callers match exhaustively through the sealed class: a single LatLng, or
 * a LatLngBounds enclosing several points.
 */
package com.dormeria.ui.screens.ride.status.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** Where the map's camera goes: onto one place, or around several. */
sealed class MapUpdate

data class PositionUpdate(val position: LatLng) : MapUpdate()

data class BoundsUpdate(val bounds: LatLngBounds) : MapUpdate()
