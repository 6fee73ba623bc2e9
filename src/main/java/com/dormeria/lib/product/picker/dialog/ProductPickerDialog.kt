/*
 * Builds a single-choice list dialog: a RecyclerView driven by ProductPickerAdapter inside an
 * alert dialog, with the selected product matched by isSameAs.
 */
package com.dormeria.lib.product.picker.dialog

import android.app.Activity
import android.app.Dialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.R
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.isSameAs
import com.dormeria.lib.product.picker.ProductItem
import com.dormeria.lib.product.picker.ProductPickerAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Lists the products with the selected one marked; a tap picks one and closes the dialog. */
fun createProductPickerDialog(
    activity: Activity,
    products: List<ApiProduct>,
    selected: ApiProduct?,
    onSelected: (ApiProduct) -> Unit,
): Dialog {
    // Declared before assignment because the click handler must dismiss a dialog that is built
    // only afterwards. Taps can come only after create, so the variable is set by then.
    lateinit var dialog: Dialog
    val adapter = ProductPickerAdapter { product ->
        onSelected(product)
        dialog.dismiss()
    }
    // When selected is null, no row is marked.
    adapter.setProducts(products.map { ProductItem(it, selected != null && it.isSameAs(selected)) })
    val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
    }
    dialog = MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.product_picker_title)
        .setView(list)
        .create()
    return dialog
}
