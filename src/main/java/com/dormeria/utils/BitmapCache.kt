/*
 * Turns drawable resources into map marker descriptors, optionally tinted, and caches them.
 * Entries are keyed on the drawable, the tint and whether dark theme is on.
 */
package com.dormeria.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.ui.screens.main.isDarkThemeOn
import java.util.HashMap

class BitmapCache(
    val context: Context
) {
    companion object {
        /**
         * Lives in the companion, so every instance shares it for the whole process. It has no
         * eviction or clearing.
         */
        private val cache = HashMap<Int, BitmapDescriptor>()
    }

    fun getBitmapDescriptor(@DrawableRes drawableRes: Int, @ColorRes colorRes: Int? = null): BitmapDescriptor? {
        // A null tint is keyed as 0, so it shares a key with colour id 0.
        val key = hash(drawableRes, colorRes ?: 0, context.isDarkThemeOn())
        if (cache[key] == null) {
            val bitmap = convertVectorToBitmap(context, drawableRes, colorRes)
            // A failed conversion is not stored, so it is retried on the next call and null is
            // returned again.
            if (bitmap != null) {
                cache[key] = bitmap
            }
        } else if (Logger.isLoggable(Severity.DEBUG)) {
            Logger.logDebug(this, "$drawableRes:$colorRes: Cache Hit!")
        }
        return cache[key]
    }

    /**
     * For example, drawable 5 with no tint in light theme gives 17·31+5=532, then 532·31+0=16492,
     * then 16492·31+1=511253. The same in dark theme gives 511252. Real resource ids overflow and
     * wrap silently.
     */
    private fun hash(drawableRes: Int, color: Int, isNightMode: Boolean): Int {
        var result = 17
        result = 31 * result + drawableRes
        result = 31 * result + color
        result = 31 * result + if (!isNightMode) 1 else 0
        return result
    }

    private fun convertVectorToBitmap(
        context: Context,
        @DrawableRes vectorResId: Int,
        @ColorRes colorRes: Int? = null
    ): BitmapDescriptor? {
        // Returns null when the resource cannot be loaded.
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId) ?: return null

        val height = vectorDrawable.intrinsicHeight
        val width = vectorDrawable.intrinsicWidth
        vectorDrawable.setBounds(0, 0, width, height)
        // Drawn at intrinsic size. createBitmap rejects zero or negative sizes, so the drawable
        // must report positive intrinsic dimensions.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The tint is applied before drawing, so it shows in the bitmap.
        colorRes?.let { DrawableCompat.setTint(vectorDrawable, ContextCompat.getColor(context, it)) }
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
