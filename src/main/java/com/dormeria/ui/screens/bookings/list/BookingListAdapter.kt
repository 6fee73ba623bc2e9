/*
 * Binds Booking values to the booked ride rows and reports taps as BookingItemAction values
 * through the onAction callback the owner passes in. The adapter does not navigate itself. The
 * whole list is swapped at once through setRideListItems.
 */
package com.dormeria.ui.screens.bookings.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.R
import com.dormeria.databinding.ItemBookedRideBinding
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The rows of the booked rides list: product, state and departure; a tap opens, "more" offers. */
class BookingListAdapter(
    private val onAction: (BookingItemAction) -> Unit,
) : RecyclerView.Adapter<BookingListAdapter.ViewHolder>() {

    private var bookings: List<Booking> = emptyList()

    /**
     * Every row is rebound, since old and new items are not compared.
     */
    fun setRideListItems(items: List<Booking>) {
        bookings = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = bookings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBookedRideBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val booking = bookings[position]
        with(holder.binding) {
            title.text = root.context.getString(R.string.booked_ride_title, booking.product.name, booking.state)
            val departure = booking.origin.time
            // Shown in the product's time zone, as a medium date with a short time. A ride without
            // a departure time gets an empty subtitle.
            subtitle.text = departure?.let { FORMAT.withZone(booking.product.timezone).format(it) }.orEmpty()
            root.setOnClickListener { onAction(BookingItemAction.Selected(booking.rideId)) }
            // An empty option set hides the button, so the sheet is never opened with nothing in
            // it.
            moreButton.visibility = if (booking.moreOptions.isEmpty()) View.GONE else View.VISIBLE
            // Each bind replaces the listener, so a recycled row reports the booking it shows now.
            moreButton.setOnClickListener {
                onAction(BookingItemAction.MoreOptions(MoreOptionParams(booking.rideId, booking.moreOptions)))
            }
        }
    }

    class ViewHolder(val binding: ItemBookedRideBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        /**
         * Created once and shared by all rows. withZone returns a new formatter, so this one is
         * never changed.
         */
        val FORMAT: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
    }
}
