/*
 * Saves the chosen product id through SelectedProductRepository; the suspending call lasts as long
 * as the save.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.lib.product.picker.SelectedProductRepository
import javax.inject.Inject

/** Makes [productId] the product the user books rides in. */
interface UpdateSelectedProductAction {
    suspend operator fun invoke(productId: String)
}

class DefaultUpdateSelectedProductAction @Inject constructor(
    private val repository: SelectedProductRepository,
) : UpdateSelectedProductAction {
    /**
     * Returns whatever the repository's save returns.
     */
    override suspend fun invoke(productId: String) = repository.save(productId)
}
