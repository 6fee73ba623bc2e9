/*
 * Asks load, at construction, for the passes on offer, and keeps them with the user's pick in a
 * BehaviorSubject the screen observes. Buying goes through PurchaseViewModel: onBuyClicked calls
 * its askForPaymentMethod. purchase, overridden here, buys the selected pass with the payment
 * method it is given.
 */
package com.dormeria.feature.personal.discounts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.R
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.dagger.component.AppComponent
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.PurchaseViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/** A pass on offer as the screen lists it: its title, and its price with what it gives. */
data class PassItem(val id: String, val title: String, val subtitle: TextRef)

/**
 * The passes and the picked pass id. A null id means nothing is picked yet.
 */
data class PersonalDiscountsState(
    val passes: List<PassItem> = emptyList(),
    val selectedPassId: String? = null,
)

/**
 * The passes on offer; the one picked is bought with a stored payment method or service credits.
 */
class PersonalDiscountsViewModel @Inject constructor(
    private val iokiService: IokiService,
    formatMoney: FormatMoneyAction,
) : PurchaseViewModel(iokiService, formatMoney, withServiceCredits = true) {

    /**
     * Has a value from the start, so every value!! read below finds one.
     */
    private val stateSubject = BehaviorSubject.createDefault(PersonalDiscountsState())
    val state: Observable<PersonalDiscountsState> = stateSubject

    init {
        load(iokiService.getPasses().mapResultOrError()) { passes ->
            val items = passes.map { pass ->
                val price = formatMoney(pass.price.toMoney())
                // The subtitle is the formatted price alone, or the price and the description
                // joined through a string resource. For example, a pass with no description shows
                // just its price.
                PassItem(pass.id, pass.discount.title, pass.description?.let { TextRef.stringRes(R.string.passes_price_and_description, price, it) } ?: price)
            }
            stateSubject.onNext(stateSubject.value!!.copy(passes = items))
        }
    }

    /**
     * Copies the current state, so the loaded passes stay as they are and only the pick changes.
     */
    fun onPassSelected(passId: String) = stateSubject.onNext(stateSubject.value!!.copy(selectedPassId = passId))

    fun onBuyClicked() = askForPaymentMethod()

    override fun purchase(paymentMethod: ApiPaymentMethod) =
        iokiService.buyPass(stateSubject.value!!.selectedPassId!!, ApiPaymentRequest(paymentMethod)).mapResultOrError()
}

/** Makes the passes screen's view model from the app's graph. */
class PersonalDiscountsViewModelFactory : ViewModelProvider.Factory {
    /**
     * Hands any requested class to the app graph's view model factory.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppComponent.getInstance().viewModelFactory.create(modelClass)
}
