// Stand-in for the data classes of Google Maps (play-services-maps), whose map needs Google Play
// services on a device: places, bounds, markers, lines and their icons, with the members this app
// calls. The map they belong to is the stand-in MapView/GoogleMap beside them.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.view.View
import androidx.annotation.DrawableRes

/**
 * Unlike Google Maps' LatLng, which clamps latitude to -90..90 and wraps longitude into -180..180,
 * this keeps both values as given, so dragging can run past them.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    val center: LatLng get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points += point }

        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** An icon: a drawable of the app, a bitmap, or the default pin (neither). */
class BitmapDescriptor internal constructor(@DrawableRes val resourceId: Int?, val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(@DrawableRes resourceId: Int) = BitmapDescriptor(resourceId, null)

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(null, bitmap)

    @JvmStatic
    fun defaultMarker() = BitmapDescriptor(null, null)
}

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var icon: BitmapDescriptor? = null
    internal var visible = true
    internal var title: String? = null

    fun position(position: LatLng) = apply { this.position = position }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun visible(visible: Boolean) = apply { this.visible = visible }
    fun title(title: String?) = apply { this.title = title }
}

/** A marker on the stand-in map; the map draws it where [position] lies while it is visible. */
class Marker internal constructor(options: MarkerOptions, private val onChange: () -> Unit, private val infoWindow: (Marker) -> View?) {
    var position: LatLng = options.position
        set(value) { field = value; onChange() }
    var isVisible: Boolean = options.visible
        set(value) { field = value; onChange() }
    /**
     * Stored only: markers are drawn upright here, whereas Google Maps turns and flattens them by
     * these.
     */
    var rotation: Float = 0f
    var isFlat: Boolean = false
    var tag: Any? = null
    var title: String? = options.title
    val icon: BitmapDescriptor? = options.icon
    var isInfoWindowShown: Boolean = false
        private set

    /** The view the map's info window adapter made for this marker when it was last shown. */
    var infoWindowView: View? = null
        private set

    internal var removed = false
        private set

    /**
     * Ignored: icons here always stand bottom-centre on the position, which is Google Maps'
     * default anchor.
     */
    fun setAnchor(u: Float, v: Float) = Unit

    fun showInfoWindow() {
        infoWindowView = infoWindow(this)
        isInfoWindowShown = true
        onChange()
    }

    fun hideInfoWindow() {
        isInfoWindowShown = false
        onChange()
    }

    fun remove() {
        removed = true
        onChange()
    }
}

class PolylineOptions {
    internal val points = mutableListOf<LatLng>()
    internal var color = 0xFF000000.toInt()

    fun addAll(points: Iterable<LatLng>) = apply { this.points += points }
    fun color(color: Int) = apply { this.color = color }
}

class Polyline internal constructor(options: PolylineOptions, private val onChange: () -> Unit) {
    val points: List<LatLng> = options.points.toList()
    val color: Int = options.color
    internal var removed = false
        private set

    fun remove() {
        removed = true
        onChange()
    }
}
