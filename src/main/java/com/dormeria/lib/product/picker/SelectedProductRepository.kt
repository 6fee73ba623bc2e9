/*
 * Keeps the picked product id in preferences and mirrors it in a behavior subject. Subscribers get
 * the current id at once, then each later save.
 */
package com.dormeria.lib.product.picker

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** The id of the product the user picked, kept across app starts; empty before the first pick. */
@Singleton
class SelectedProductRepository @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("selected_product", Context.MODE_PRIVATE)
    /**
     * Read from preferences once at construction; after that, save updates both the file and the
     * subject.
     */
    private val subject = BehaviorSubject.createDefault(preferences.getString(KEY_ID, null).orEmpty())

    /**
     * A save of the same id emits nothing, so re-picking the current product causes no new
     * emission.
     */
    val selectedProductId: Observable<String> = subject.distinctUntilChanged()

    fun save(productId: String) {
        preferences.edit().putString(KEY_ID, productId).apply()
        subject.onNext(productId)
    }

    private companion object {
        const val KEY_ID = "product_id"
    }
}
