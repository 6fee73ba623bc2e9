/*
 * Holds UI text as data until a Context resolves it, and carries it through a Parcel by writing
 * its four fields in a fixed order.
 */
package com.dormeria.textref

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * Text for the UI that is resolved only when a Context is at hand: a plain string, a format, a
 * string resource or a plural. A TextRef argument is resolved before it is formatted in.
 */
data class TextRef private constructor(
    private val text: String?,
    private val resId: Int,
    private val quantity: Int?,
    private val args: List<Any?>,
) : Parcelable {

    fun resolve(context: Context): String {
        // Nested TextRefs are resolved first, so a formatted argument can itself come from a
        // resource.
        val resolvedArgs = args.map { if (it is TextRef) it.resolve(context) else it }.toTypedArray()
        return when {
            // Without arguments the text is returned as is, so a plain string such as "100%" is
            // not run through format.
            text != null -> if (resolvedArgs.isEmpty()) text else text.format(*resolvedArgs)
            // A set quantity makes the resources pick the matching plural form.
            quantity != null -> context.resources.getQuantityString(resId, quantity, *resolvedArgs)
            else -> context.getString(resId, *resolvedArgs)
        }
    }

    fun toString(context: Context) = resolve(context)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(resId)
        // writeValue keeps a null quantity null, which marks a ref that is not a plural.
        parcel.writeValue(quantity)
        parcel.writeList(args)
    }

    companion object CREATOR : Parcelable.Creator<TextRef> {
        val EMPTY = string("")

        fun string(text: String, vararg args: Any?) = TextRef(text, 0, null, args.toList())

        fun stringRes(@StringRes id: Int, vararg args: Any?) = TextRef(null, id, null, args.toList())

        fun pluralsRes(@PluralsRes id: Int, quantity: Int, vararg args: Any?) = TextRef(null, id, quantity, args.toList())

        /**
         * Reads the fields in the order writeToParcel wrote them; changing one side alone breaks
         * every parcel.
         */
        override fun createFromParcel(parcel: Parcel) = TextRef(
            text = parcel.readString(),
            resId = parcel.readInt(),
            quantity = parcel.readValue(Int::class.java.classLoader) as Int?,
            args = ArrayList<Any?>().also { parcel.readList(it, TextRef::class.java.classLoader) },
        )

        override fun newArray(size: Int): Array<TextRef?> = arrayOfNulls(size)
    }
}
