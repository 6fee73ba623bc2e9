/*
 * Fetches the product list and folds the service's result into Success or Error, so callers never
 * handle the service's own result types.
 */
package com.dormeria.lib.product

import com.dormeria.api.models.ApiProduct
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result as ApiResult
import io.reactivex.Single
import javax.inject.Inject

/** The products the ride service offers. */
interface GetAllProductsAction {

    operator fun invoke(): Single<Result>

    sealed class Result {
        data class Success(val products: List<ApiProduct>) : Result()
        object Error : Result()
    }
}

class DefaultGetAllProductsAction @Inject constructor(
    private val iokiService: IokiService,
) : GetAllProductsAction {

    /**
     * Any non-success result becomes Error. An error signalled by the getProducts Single itself
     * still reaches the caller as an error.
     */
    override fun invoke(): Single<GetAllProductsAction.Result> = iokiService.getProducts().map {
        if (it is ApiResult.Success) GetAllProductsAction.Result.Success(it.data) else GetAllProductsAction.Result.Error
    }
}
