/*
 * Gives callers outside injection the save action. getInstance requires BaseComponent.instance to
 * implement this interface and is JvmStatic so Java callers can use it.
 */
package com.dormeria.lib.product.picker.dagger

import com.dormeria.BaseComponent
import com.dormeria.lib.product.picker.action.SaveSelectedProductAction

interface ProductPickerComponent {

    fun saveSelectedProductAction(): SaveSelectedProductAction

    companion object {
        @JvmStatic
        fun getInstance(): ProductPickerComponent = BaseComponent.instance
    }
}
