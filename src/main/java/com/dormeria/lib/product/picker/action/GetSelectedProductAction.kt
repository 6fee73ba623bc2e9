/*
 * Combines the product list with the stream of picked ids to resolve which product to show, and
 * writes a new pick through the repository. The list is fetched once per subscription, and each id
 * change is then matched against it. Saving an id makes every open get stream emit again.
 */
package com.dormeria.lib.product.picker.action

import com.dormeria.api.models.ApiProduct
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.lib.product.picker.SelectedProductRepository
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The product the user picked, or the first one offered while none is picked (or the picked one
 * is no longer offered); emits again on each pick.
 */
interface GetSelectedProductAction {

    operator fun invoke(): Observable<Result>

    sealed class Result {
        data class Success(val product: ApiProduct) : Result()
        object Error : Result()
    }
}

class DefaultGetSelectedProductAction @Inject constructor(
    private val getAllProductsAction: GetAllProductsAction,
    private val repository: SelectedProductRepository,
) : GetSelectedProductAction {

    /**
     * switchMap follows only the latest products result. An Error result becomes an empty list, so
     * every id then maps to Error.
     */
    override fun invoke(): Observable<GetSelectedProductAction.Result> =
        getAllProductsAction().toObservable().switchMap { result ->
            val products = (result as? GetAllProductsAction.Result.Success)?.products.orEmpty()
            repository.selectedProductId.map { id ->
                (products.find { it.id == id } ?: products.firstOrNull())
                    ?.let { GetSelectedProductAction.Result.Success(it) }
                    ?: GetSelectedProductAction.Result.Error
            }
        }
}

interface SaveSelectedProductAction {
    operator fun invoke(product: ApiProduct)
}

class DefaultSaveSelectedProductAction @Inject constructor(
    private val repository: SelectedProductRepository,
) : SaveSelectedProductAction {

    override fun invoke(product: ApiProduct) = repository.save(product.id)
}
