/*
 * Shows the payments overview rows in a RecyclerView and binds each PaymentItem's texts to its
 * view. A tap passes the row's ClickEvent to the callback, and DiffUtil tells rows apart by that
 * ClickEvent.
 */
package com.dormeria.ui.screens.payment.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.databinding.ItemPaymentBinding
import com.dormeria.ui.screens.payment.main.PaymentsViewModel.ClickEvent

/** The overview's rows; a tap hands the row's event to [onItemClicked]. */
class PaymentsAdapter(
    private val onItemClicked: (ClickEvent) -> Unit,
) : ListAdapter<PaymentItem, PaymentsAdapter.ViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPaymentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.binding.root.context
        holder.binding.title.text = item.title.resolve(context)
        holder.binding.subtitle.text = item.subtitle?.resolve(context)
        // The subtitle view is hidden, not left blank, when a row has no subtitle, as with the
        // account row.
        holder.binding.subtitle.isVisible = item.subtitle != null
        // The listener captures the item bound here, so rebinding the holder replaces it with the
        // new row's event.
        holder.binding.root.setOnClickListener { onItemClicked(item.onClickEvent) }
    }

    class ViewHolder(val binding: ItemPaymentBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<PaymentItem>() {
        /**
         * Rows count as the same row when their ClickEvent is equal, and they are redrawn when any
         * other field differs.
         */
        override fun areItemsTheSame(oldItem: PaymentItem, newItem: PaymentItem) = oldItem.onClickEvent == newItem.onClickEvent
        override fun areContentsTheSame(oldItem: PaymentItem, newItem: PaymentItem) = oldItem == newItem
    }
}
