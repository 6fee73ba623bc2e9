/*
 * Supplies the ApiBootstrap as a Single: one value or an error.
 */
package com.dormeria.plugins.bootstrap

import com.dormeria.api.models.ApiBootstrap
import io.reactivex.Single

interface BootstrapRepository {
    val bootstrap: Single<ApiBootstrap>
}
