/*
 * Pairs a product with its selection state and picks the color resources for its row from that one
 * flag.
 */
package com.dormeria.lib.product.picker

import androidx.annotation.ColorRes
import com.dormeria.R
import com.dormeria.api.models.ApiProduct

data class ProductItem(
    val product: ApiProduct,
    val selected: Boolean,
) {
    /**
     * Name and description share the selected text color, so only unselected rows color them
     * differently.
     */
    @ColorRes
    fun getNameColorRes() = if (selected) R.color.product_picker_selected_text else R.color.product_picker_text

    @ColorRes
    fun getDescriptionColorRes() = if (selected) R.color.product_picker_selected_text else R.color.product_picker_description

    @ColorRes
    fun getBackgroundColorRes() = if (selected) R.color.product_picker_selected_background else R.color.product_picker_background
}
