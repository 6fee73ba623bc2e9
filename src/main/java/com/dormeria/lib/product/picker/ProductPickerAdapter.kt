/*
 * Shows a list of products as selectable cards and reports a tapped product to the onSelected
 * callback. setProducts replaces the whole list. Each bound row installs a click handler that
 * tracks the tap and calls the callback. It then moves the selected flag within the adapter's own
 * copy of the list and rebinds only the old and new rows, whose colors come from the ProductItem.
 */
package com.dormeria.lib.product.picker

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.isSameAs
import com.dormeria.lib.product.picker.databinding.ProductPickerItemBinding
import com.dormeria.lib.tracking.event.MenuDrawer
import com.dormeria.lib.tracking.track
import com.dormeria.utils.extensions.visible

class ProductPickerAdapter(
    private val onSelected: (ApiProduct) -> Unit
) : RecyclerView.Adapter<ProductPickerAdapter.ProductPickerViewHolder>() {

    private var products: List<ProductItem> = emptyList()

    /**
     * Replaces the list wholesale and redraws every row, because no diff between the old and new
     * lists is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setProducts(products: List<ProductItem>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ProductPickerViewHolder {
        val binding = ProductPickerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ProductPickerViewHolder(binding)
    }

    override fun getItemCount() = products.size

    override fun onBindViewHolder(
        holder: ProductPickerViewHolder,
        position: Int
    ) {
        val product = products[position]

        // The handler captures product and position from this bind.
        holder.itemView.setOnClickListener {
            track(MenuDrawer.ChangeRegionRegionTap)
            onSelected(product.product)
            // Example: with row 0 selected and row 2 tapped, oldPosition is 0. The rebuilt list
            // marks only the items that are isSameAs row 2's product, and rows 0 and 2 are
            // rebound.
            val oldPosition = products.indexOfFirst { it.selected }
            products = products.map { it.copy(selected = it.product.isSameAs(product.product)) }
            notifyItemChanged(oldPosition)
            notifyItemChanged(position)
        }

        with(holder.binding) {
            productName.run {
                text = product.product.name
                setTextColor(ContextCompat.getColor(context, product.getNameColorRes()))
            }

            productDescription.run {
                // The description view is hidden when the description is null or empty.
                visible(product.product.description.isNullOrEmpty().not())
                text = product.product.description
                setTextColor(ContextCompat.getColor(context, product.getDescriptionColorRes()))
            }

            cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    product.getBackgroundColorRes()
                )
            )
        }
    }

    class ProductPickerViewHolder(val binding: ProductPickerItemBinding) : RecyclerView.ViewHolder(binding.root)
}
