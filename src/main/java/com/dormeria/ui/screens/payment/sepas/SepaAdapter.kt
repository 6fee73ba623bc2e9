/*
 * Lists the stored SEPA mandates in a RecyclerView. It shows each mandate's title and wires its
 * overflow button to the item's own callback.
 */
package com.dormeria.ui.screens.payment.sepas

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.databinding.ItemSepaBinding

/** The stored mandates, each with an overflow button. */
class SepaAdapter : ListAdapter<SepaItem, SepaAdapter.ViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSepaBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.title.text = item.title
        // The item carries its own callback, so the adapter needs no reference to the view model.
        holder.binding.moreButton.setOnClickListener { item.onMoreClicked() }
    }

    class ViewHolder(val binding: ItemSepaBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<SepaItem>() {
        override fun areItemsTheSame(oldItem: SepaItem, newItem: SepaItem) = oldItem.id == newItem.id
        /**
         * sepaItems makes a new lambda on every emission, so comparing whole items would always
         * differ. Comparing titles only rebinds rows whose text changed.
         */
        override fun areContentsTheSame(oldItem: SepaItem, newItem: SepaItem) = oldItem.title == newItem.title
    }
}
