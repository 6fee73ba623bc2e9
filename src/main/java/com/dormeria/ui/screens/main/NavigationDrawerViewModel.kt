/*
 * Feeds the navigation drawer: the user's name, the environment tag, the selected product's name
 * and logo, and which feature entries appear. Products and the selection live in two
 * BehaviorSubjects that stay empty until onStart fills them; the logo, name and picker streams
 * derive from them, and onProductPickerClicked reads their latest values. One-off events such as
 * the picker dialog, the product-changed message and the imprint URL go out through
 * PublishSubjects, so only current subscribers get them.
 */
package com.dormeria.ui.screens.main

import androidx.lifecycle.ViewModel
import com.dormeria.R
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.appconfig.AppConfiguration
import com.dormeria.appconfig.WhiteLabelFeature
import com.dormeria.feature.messagecenter.MessagesRepository
import com.dormeria.lib.environment.Environment
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.lib.product.picker.action.GetSelectedProductAction
import com.dormeria.lib.product.picker.action.SaveSelectedProductAction
import com.dormeria.plugins.authorization.UserAuthRepository
import com.dormeria.plugins.bootstrap.BootstrapRepository
import com.dormeria.textref.TextRef
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf
import se.gustavkarlsson.koptional.toOptional
import java.util.Locale
import javax.inject.Inject

/**
 * Disabled when the build lacks the feature; Enabled carries whether any message is unread.
 */
sealed class MessageCenterState {
    object Disabled : MessageCenterState()
    data class Enabled(val newItems: Boolean) : MessageCenterState()
}

/**
 * The drawer's header and items: the signed-in user's name, the selected product with its logo and
 * picker, the features this build offers, imprint and logout.
 */
class NavigationDrawerViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val bootstrapRepository: BootstrapRepository,
    private val userAuthRepository: UserAuthRepository,
    private val getAllProductsAction: GetAllProductsAction,
    private val getSelectedProductAction: GetSelectedProductAction,
    private val saveSelectedProductAction: SaveSelectedProductAction,
    private val messagesRepository: MessagesRepository,
    environment: Environment,
    appConfiguration: AppConfiguration,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val products = BehaviorSubject.create<List<ApiProduct>>()
    private val selectedProduct = BehaviorSubject.create<Optional<ApiProduct>>()
    /**
     * Carries the offered products, the current one (or null when none is selected), and the
     * callback that saves the pick.
     */
    private val showProductPicker = PublishSubject.create<Triple<List<ApiProduct>, ApiProduct?, (ApiProduct) -> Unit>>()
    private val productChanged = PublishSubject.create<TextRef>()
    private val showUrl = PublishSubject.create<String>()

    /**
     * Empty in production; otherwise it is the environment's name with its first letter
     * title-cased under Locale.ROOT, so the result does not depend on the device's language. For
     * example, "staging" becomes "Staging".
     */
    val environmentText: Optional<String> =
        optionalOf(environment.name.takeIf { environment !is Environment.Production }?.replaceFirstChar { it.titlecase(Locale.ROOT) })

    /**
     * Each auth change cancels the pending user load. When signed out it gives two empty strings,
     * and a non-success result emits nothing, which leaves the last name on screen.
     */
    val usersName: Observable<Pair<String, String>> = userAuthRepository.userAuth
        .switchMapMaybe { auth ->
            if (auth.isPresent) iokiService.getUser().filter { it is Result.Success }.map { (it as Result.Success).data.run { firstName to lastName } }
            else Maybe.just("" to "")
        }
        .observeOn(AndroidSchedulers.mainThread())

    val productLogo: Observable<Optional<ApiProduct.Logo>> = selectedProduct.map { it.value?.logo.toOptional() }

    val selectedProductName: Observable<String> = selectedProduct.map { it.value?.name.orEmpty() }

    /**
     * The picker needs a choice: one product gives false, two give true.
     */
    val productPickerVisible: Observable<Boolean> = products.map { it.size > 1 }

    /**
     * Read once at construction, so later changes to the features are not seen.
     */
    private val messageCenterEnabled = WhiteLabelFeature.MESSAGE_CENTER in appConfiguration.features

    /** Enabled with new items while the user has unread messages. */
    val messageCenter: Observable<MessageCenterState> =
        if (!messageCenterEnabled) Observable.just(MessageCenterState.Disabled)
        else messagesRepository.messages
            .map<MessageCenterState> { messages -> MessageCenterState.Enabled(newItems = messages.any { !it.read }) }
            .startWith(MessageCenterState.Enabled(newItems = false))
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())

    val paymentsOptionEnabled: Observable<Boolean> = Observable.just(WhiteLabelFeature.PAYMENTS in appConfiguration.features)

    val promoCodesEnabled: Observable<Boolean> = Observable.just(WhiteLabelFeature.PROMO_CODES in appConfiguration.features)

    val referralsEnabled: Observable<Boolean> = Observable.just(WhiteLabelFeature.REFERRALS in appConfiguration.features)

    val actionShowProductPickerDialog: Observable<Triple<List<ApiProduct>, ApiProduct?, (ApiProduct) -> Unit>> = showProductPicker

    val actionProductChanged: Observable<TextRef> = productChanged

    val actionShowUrl: Observable<String> = showUrl

    /**
     * Clearing first keeps repeated starts from stacking subscriptions; it also cancels a pending
     * imprint load.
     */
    fun onStart() {
        disposables.clear()
        disposables += getAllProductsAction()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> if (result is GetAllProductsAction.Result.Success) products.onNext(result.products) }
        // Any non-success result pushes an empty Optional, which clears the logo and the name.
        disposables += getSelectedProductAction()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> selectedProduct.onNext((result as? GetSelectedProductAction.Result.Success)?.product.toOptional()) }
        // Refreshes only for a signed-in user with the feature on; errors are ignored, and new
        // messages reach messageCenter through messagesRepository.messages.
        if (messageCenterEnabled && userAuthRepository.userAuthValue != null) disposables += messagesRepository.refresh().subscribe({ }, { })
    }

    fun onProductPickerClicked() {
        // Does nothing until the first product list has arrived.
        val offered = products.value ?: return
        showProductPicker.onNext(Triple(offered, selectedProduct.value?.value) { product ->
            if (product.id != selectedProduct.value?.value?.id) {
                saveSelectedProductAction(product)
                productChanged.onNext(TextRef.stringRes(R.string.product_picker_product_changed, product.name))
            }
        })
    }

    fun onImprintClicked() {
        disposables += bootstrapRepository.bootstrap
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showUrl.onNext(it.imprintUrl) }, { })
    }

    /** Drops the session: the user is signed out. */
    fun logOut() {
        // A null auth makes usersName emit empty names and lets actionShowLoginScreen in
        // UserUnauthorizedViewModel emit.
        userAuthRepository.setUserAuth(null)
    }

    override fun onCleared() = disposables.clear()
}
