// Stand-in for Google Maps' map (play-services-maps), which needs Google Play services on a
// device: a view that keeps its camera, markers and lines, draws them on a plain ground (a degree
// of longitude is as wide as one of latitude), lets a finger drag it, and reports each camera
// move to the app as the real map does. Only the members this app calls.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.hypot
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.pow

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

/** Where the camera is to go: a point at a zoom, or bounds with a padding in pixels. */
class CameraUpdate internal constructor(internal val target: LatLng?, internal val zoom: Float?, internal val bounds: LatLngBounds?, internal val padding: Int)

/**
 * Usable at any time here, whereas Google Maps' factory throws until the maps library has been
 * initialized, for instance by a map becoming ready.
 */
object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target, zoom, null, 0)

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(null, null, bounds, padding)
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lastTouch: Pair<Float, Float>? = null
    private var moving = false

    fun getMapAsync(callback: OnMapReadyCallback) {
        post { callback.onMapReady(map) }
    }

    /** Degrees of the map in one pixel at the camera's zoom. */
    internal val degreesPerPixel: Double get() = 360.0 / (256 * 2.0.pow(map.cameraPosition.zoom.toDouble()))

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(GROUND)
        fun x(point: LatLng) = screenX(point)
        fun y(point: LatLng) = screenY(point)
        paint.strokeWidth = 8f
        for (line in map.polylines) {
            paint.color = line.color
            line.points.zipWithNext { a, b -> canvas.drawLine(x(a), y(a), x(b), y(b), paint) }
        }
        for (marker in map.markers.filter { it.isVisible }) {
            val icon = marker.icon?.bitmap
            val drawable = marker.icon?.resourceId?.let { ContextCompat.getDrawable(context, it) }
            val (mx, my) = x(marker.position) to y(marker.position)
            when {
                icon != null -> canvas.drawBitmap(icon, mx - icon.width / 2, my - icon.height, null)
                drawable != null -> drawable.apply {
                    setBounds((mx - intrinsicWidth / 2).toInt(), (my - intrinsicHeight).toInt(), (mx + intrinsicWidth / 2).toInt(), my.toInt())
                }.draw(canvas)
                else -> canvas.drawCircle(mx, my, 16f, paint.apply { color = Color.RED })
            }
        }
        // Every marker with a shown window is drawn here, so several can be open at once; Google
        // Maps keeps only one open, and closes it when the map is tapped elsewhere.
        for (marker in map.markers.filter { it.isVisible && it.isInfoWindowShown }) {
            val window = marker.infoWindowView ?: continue
            val bounds = infoWindowBounds(marker, window)
            canvas.save()
            canvas.translate(bounds.left, bounds.top)
            window.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * A finger moves the map with it, where scrolling is on; lifting it lets the map rest. A tap
     * (lifted where it went down) clicks the info window or the marker under it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouch = event.x to event.y
                moving = false
            }
            MotionEvent.ACTION_MOVE -> lastTouch?.let { (lastX, lastY) ->
                if (!map.uiSettings.isScrollGesturesEnabled || !moving && hypot(event.x - lastX, event.y - lastY) < TOUCH_SLOP) return true
                if (!moving) map.startMove(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                moving = true
                val target = map.cameraPosition.target
                map.setCamera(
                    LatLng(target.latitude + (event.y - lastY) * degreesPerPixel, target.longitude - (event.x - lastX) * degreesPerPixel),
                    map.cameraPosition.zoom,
                )
                lastTouch = event.x to event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastTouch = null
                if (moving) map.rest() else if (event.actionMasked == MotionEvent.ACTION_UP) map.tap(event.x, event.y)
            }
        }
        return true
    }

    /** Where [point] lies on this view. */
    internal fun screenX(point: LatLng) = (width / 2 + (point.longitude - map.cameraPosition.target.longitude) / degreesPerPixel).toFloat()
    internal fun screenY(point: LatLng) = (height / 2 - (point.latitude - map.cameraPosition.target.latitude) / degreesPerPixel).toFloat()

    /** Where the info window of [marker] lies: above its icon. */
    internal fun infoWindowBounds(marker: Marker, window: View): RectF {
        window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        window.layout(0, 0, window.measuredWidth, window.measuredHeight)
        val bottom = screenY(marker.position) - MARKER_SIZE
        return RectF(screenX(marker.position) - window.width / 2f, bottom - window.height, screenX(marker.position) + window.width / 2f, bottom)
    }

    private companion object {
        const val GROUND = 0xFFE8EAE0.toInt()
        const val TOUCH_SLOP = 8f
        const val MARKER_SIZE = 48f
    }
}

class GoogleMap internal constructor(private val view: MapView) {

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    fun interface OnMarkerClickListener {
        /** True when the app handled the click; otherwise the marker's info window shows. */
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    /** Which gestures move the map. */
    class UiSettings {
        var isScrollGesturesEnabled = true
    }

    val uiSettings = UiSettings()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    internal val markers = mutableListOf<Marker>()
    internal val polylines = mutableListOf<Polyline>()
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var onCameraIdle: OnCameraIdleListener? = null
    private var onCameraMoveStarted: OnCameraMoveStartedListener? = null
    private var onMarkerClick: OnMarkerClickListener? = null
    private var onInfoWindowClick: OnInfoWindowClickListener? = null

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClick = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        onInfoWindowClick = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdle = listener
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        onCameraMoveStarted = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    /**
     * With no adapter, or with one that returns null from both methods, infoWindowView stays null,
     * so no window is drawn or tapped; Google Maps would show its default window with the title
     * instead.
     */
    fun addMarker(options: MarkerOptions): Marker =
        Marker(options, ::changed) { marker -> infoWindowAdapter?.run { getInfoWindow(marker) ?: getInfoContents(marker) } }
            .also { markers += it; changed() }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options, ::changed).also { polylines += it; changed() }

    fun moveCamera(update: CameraUpdate) = animateCamera(update)

    /** The camera goes there at once; the app hears the move start, then the map rest. */
    fun animateCamera(update: CameraUpdate) {
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        val bounds = update.bounds
        if (bounds == null) {
            setCamera(update.target!!, update.zoom!!)
        } else {
            // Google Maps throws IllegalStateException for a bounds update applied before the map
            // has had its layout; this stub never throws and counts at least 512 pixels each way,
            // so an unmeasured view still gets a zoom.
            val width = max(view.width, 512) - 2 * update.padding
            val height = max(view.height, 512) - 2 * update.padding
            val span = max(
                (bounds.northeast.longitude - bounds.southwest.longitude) / width,
                (bounds.northeast.latitude - bounds.southwest.latitude) / height,
            ).coerceAtLeast(1e-9)
            setCamera(bounds.center, log2(360.0 / (256 * span)).toFloat().coerceIn(2f, 21f))
        }
        view.post { rest() }
    }

    internal fun startMove(reason: Int) = onCameraMoveStarted?.onCameraMoveStarted(reason)

    internal fun setCamera(target: LatLng, zoom: Float) {
        cameraPosition = CameraPosition(target, zoom)
        view.invalidate()
    }

    internal fun rest() = onCameraIdle?.onCameraIdle()

    /** A tap on a shown info window clicks it; else one on a marker's icon clicks the marker. */
    internal fun tap(x: Float, y: Float) {
        val visible = markers.filter { it.isVisible }
        visible.lastOrNull { marker -> marker.isInfoWindowShown && marker.infoWindowView?.let { view.infoWindowBounds(marker, it).contains(x, y) } == true }
            ?.let { return onInfoWindowClick?.onInfoWindowClick(it) ?: Unit }
        // An icon stands on its position and is about 48 pixels high.
        val marker = visible.lastOrNull { hypot(view.screenX(it.position) - x, view.screenY(it.position) - 24f - y) < 24f } ?: return
        // When the listener returns false or is unset, Google Maps also moves the camera to the
        // marker; this stub only shows the window.
        if (onMarkerClick?.onMarkerClick(marker) != true) marker.showInfoWindow()
    }

    private fun changed() {
        markers.removeAll { it.removed }
        polylines.removeAll { it.removed }
        view.invalidate()
    }
}
