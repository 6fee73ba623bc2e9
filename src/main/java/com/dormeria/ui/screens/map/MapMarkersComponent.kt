/*
 * Places six markers on a GoogleMap and lets callers move, hide, rotate and attach info data to
 * them by MarkerType. The ORIGIN, DESTINATION, PICKUP and DROPOFF markers are added when the
 * component is built. MY_LOCATION and VEHICLE are added the first time they are looked up. Every
 * marker starts hidden at defaultMarkerPosition and only appears on its first position update. Any
 * marker that the map failed to create is null, and calls for its type do nothing.
 */
package com.dormeria.ui.screens.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.dormeria.R
import com.dormeria.ui.screens.ride.MarkerInfoData
import com.dormeria.ui.screens.ride.MarkerType
import com.dormeria.utils.BitmapCache

class MapMarkersComponent(
    val map: GoogleMap,
    val context: Context,
    defaultMarkerPosition: LatLng = LatLng(50.22, 11.22)
) {

    private val bitmapCache = BitmapCache(context)

    /**
     * These four are added to the map during construction, before any caller has asked for them,
     * so they exist (hidden) even if never used.
     */
    private val markerOrigin = createMarker(defaultMarkerPosition, bitmapCache.getBitmapDescriptor(R.drawable.ic_marker_origin))
    private val markerDestination = createMarker(defaultMarkerPosition, bitmapCache.getBitmapDescriptor(R.drawable.ic_marker_destination))
    private val markerPickup = createMarker(defaultMarkerPosition, bitmapCache.getBitmapDescriptor(R.drawable.ic_marker_pickup))
    private val markerDropOff = createMarker(defaultMarkerPosition, bitmapCache.getBitmapDescriptor(R.drawable.ic_marker_dropoff))

    /**
     * Lazy, so this marker is only added on the first markerFor(MY_LOCATION) call. Flat keeps it
     * lying on the map surface, and the 0.5/0.5 anchor centres the icon on the position instead of
     * the default bottom-centre.
     */
    private val markerMyLocation by lazy {
        createMarker(defaultMarkerPosition, BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location))?.apply {
            isFlat = true
            setAnchor(0.5f, 0.5f)
        }
    }

    private val markerVehicle by lazy {
        createMarker(
            defaultMarkerPosition,
            BitmapDescriptorFactory.fromResource(R.drawable.ic_shuttle)
        )
    }

    /**
     * Registered once on the map, so this adapter applies to every marker the component adds,
     * including the lazily created ones.
     */
    init {
        map.setInfoWindowAdapter(MarkerInfoAdapter(context))
    }

    fun updateMarkerPosition(type: MarkerType, position: LatLng) {
        markerFor(type)?.let { marker ->
            updatePosition(marker, position)
        }
    }

    /** The marker leaves the map until its next position update. */
    fun hideMarker(type: MarkerType) {
        markerFor(type)?.isVisible = false
    }

    fun updateMarkerWindow(type: MarkerType, info: MarkerInfoData?) {
        markerFor(type)?.let { marker ->
            updateInfoWindow(marker, info)
        }
    }

    /**
     * Rotation is set even on a hidden marker and does not make it visible.
     */
    fun updateMarkerRotation(type: MarkerType, rotation: Float) {
        markerFor(type)?.let { marker ->
            marker.rotation = rotation
        }
    }

    /**
     * An exhaustive when with no else branch, so a new MarkerType will not compile until it is
     * mapped here. Looking up MY_LOCATION or VEHICLE, even only to hide them, creates their
     * marker.
     */
    private fun markerFor(type: MarkerType) = when (type) {
        MarkerType.ORIGIN -> markerOrigin
        MarkerType.DESTINATION -> markerDestination
        MarkerType.PICKUP -> markerPickup
        MarkerType.DROPOFF -> markerDropOff
        MarkerType.MY_LOCATION -> markerMyLocation
        MarkerType.VEHICLE -> markerVehicle
    }

    private fun updatePosition(marker: Marker, newPosition: LatLng) {
        // Shown on each position update; only hideMarker hides it again.
        if (!marker.isVisible) marker.isVisible = true
        marker.position = newPosition
    }

    private fun updateInfoWindow(marker: Marker, info: MarkerInfoData?) {
        // The tag is replaced even when info is null. Clearing it does not refresh a window that
        // is already open.
        marker.tag = info
        if (info != null && marker.isInfoWindowShown) {
            // hide and show the info window again so its content is refreshed
            marker.hideInfoWindow()
            marker.showInfoWindow()
        }
    }

    /**
     * A null descriptor falls back to the default pin. visible(false) is what keeps every new
     * marker hidden until updatePosition.
     */
    private fun createMarker(position: LatLng, bitmapDescriptor: BitmapDescriptor?): Marker? =
        map.addMarker(
            MarkerOptions()
                .icon(bitmapDescriptor ?: BitmapDescriptorFactory.defaultMarker())
                .position(position)
                .visible(false)
        )
}
