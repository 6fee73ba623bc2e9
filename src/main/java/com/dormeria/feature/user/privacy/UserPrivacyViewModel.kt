/*
 * Builds the privacy screen's state with a composite knot. The user from the server and the
 * privacy policy URL are combined into privacy data, which one delegate feeds into the state,
 * while four switch delegates turn checks into server updates. Every updated user goes back into
 * the user subject, so the combined data, and with it the state, follow each change. The view
 * reads only Ready states, mapped per switch and deduplicated, and receives errors, dialogs and
 * navigation through separate subjects. The knot is composed only after all delegates register,
 * and the first user is fetched once in init.
 */
package com.dormeria.feature.user.privacy

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import com.dormeria.api.models.ApiUser
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.feature.user.privacy.delegates.MarketingDelegate
import com.dormeria.feature.user.privacy.delegates.NewsletterDelegate
import com.dormeria.feature.user.privacy.delegates.ObservePrivacyDataDelegate
import com.dormeria.feature.user.privacy.delegates.ReceiptDelegate
import com.dormeria.feature.user.privacy.delegates.TrackingDelegate
import com.dormeria.feature.user.privacy.delegates.genericError
import com.dormeria.feature.user.privacy.model.Event
import com.dormeria.feature.user.privacy.model.Signal
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.feature.user.privacy.model.Switch
import com.dormeria.feature.user.privacy.model.types.DialogData
import com.dormeria.feature.user.privacy.model.types.SwitchData
import com.dormeria.lib.tracking.TrackingProvider
import com.dormeria.plugins.bootstrap.BootstrapRepository
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import de.halfbit.knot.compositeKnot
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional
import javax.inject.Inject

/**
 * The privacy settings: the user's flags from the server, each behind a switch that changes it
 * there (see the delegates), the privacy policy and whether notifications are allowed.
 */
class UserPrivacyViewModel @Inject constructor(
    iokiService: IokiService,
    bootstrapRepository: BootstrapRepository,
    context: Context,
    trackingProvider: TrackingProvider,
) : ViewModel() {

    /**
     * Holds the knot and the first user request, and is cleared in onCleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * Keeps the latest user for combineLatest. It is written by the first fetch and by every
     * successful switch update.
     */
    private val user = BehaviorSubject.create<ApiUser>()
    private val errors = PublishSubject.create<TextRef>()
    private val dialogs = PublishSubject.create<DialogData>()
    private val navigateBack = PublishSubject.create<Unit>()
    /**
     * This is a function, not a value, so each privacy data and each marketing result reads the
     * setting as it is at that moment.
     */
    private val notificationsEnabled = { NotificationManagerCompat.from(context).areNotificationsEnabled() }

    private val knot: CompositeKnot<State> = compositeKnot<State> {
        state {
            initial = State.Initial
            observeOn = AndroidSchedulers.mainThread()
        }
        actions {
            // Every action passes through here. Only ShowError and ShowDialog are forwarded, to
            // subjects outside the state, and other actions are ignored.
            watchAll { action ->
                when (action) {
                    is Signal.ShowError -> errors.onNext(action.message)
                    is Signal.ShowDialog -> dialogs.onNext(action.dialog)
                }
            }
        }
    }.apply {
        // A failed bootstrap yields Absent instead of an error, so privacy data still arrives
        // without a URL. cache shares a single bootstrap request among subscribers.
        val privacyPolicyUrl = bootstrapRepository.bootstrap.map<Optional<String>> { it.privacyPolicyUrl.toOptional() }
            .onErrorReturnItem(Absent).toObservable().cache()
        // combineLatest emits nothing until a user has arrived. After that, every new user
        // produces fresh data.
        val privacyData = Observable.combineLatest(user, privacyPolicyUrl) { user, url ->
            ObservePrivacyDataDelegate.PrivacyData(
                privacyPolicyUrl = url.value,
                userVersion = user.version,
                userEmail = user.email,
                receipt = user.receiptsByEmail,
                newsletter = user.newsletter,
                marketing = user.marketing,
                tracking = user.tracking,
                marketingNotificationsEnabled = notificationsEnabled(),
            )
        }
        ObservePrivacyDataDelegate(privacyData).registerPrime(this)
        ReceiptDelegate(iokiService, user::onNext).registerPrime(this)
        NewsletterDelegate(iokiService, user::onNext).registerPrime(this)
        MarketingDelegate(iokiService, user::onNext, notificationsEnabled).registerPrime(this)
        // Besides storing the user, a non-null tracking flag is passed on to the tracking
        // provider. A null flag leaves the provider as it was.
        TrackingDelegate(iokiService) { user.onNext(it); it.tracking?.let(trackingProvider::setTrackingGranted) }.registerPrime(this)
        // compose comes last, after every delegate has registered its prime.
        compose()
    }

    /**
     * Initial states are filtered out, so the view gets nothing until a Ready state exists.
     */
    private val ready: Observable<State.Ready> = knot.state.ofType(State.Ready::class.java)

    val privacyPolicyUrl: Observable<Optional<String>> = ready.map { it.privacyPolicyUrl.toOptional() }.distinctUntilChanged()
    /**
     * Each switch stream is Absent while the state has no such switch.
     */
    val receipt: Observable<Optional<SwitchData>> = ready.switchData { it.receipt }
    val newsletter: Observable<Optional<SwitchData>> = ready.switchData { it.newsletter }
    val marketing: Observable<Optional<SwitchData>> = ready.switchData { it.marketing }
    val tracking: Observable<Optional<SwitchData>> = ready.switchData { it.tracking }
    /**
     * True when either switch exists. For example, a user with only a newsletter flag sees the
     * section, and a user with neither flag does not.
     */
    val subscriptionsContentVisible: Observable<Boolean> =
        ready.map { it.receipt != null || it.newsletter != null }.distinctUntilChanged()
    val marketingNotificationsDisabledInfoVisible: Observable<Boolean> =
        ready.map { it.marketingNotificationsDisabled }.distinctUntilChanged()
    val actionNavigateBack: Observable<*> = navigateBack
    /**
     * Errors and dialogs are moved to the main thread for the view, whatever thread emitted them.
     */
    val actionShowDialog: Observable<DialogData> = dialogs.observeOn(AndroidSchedulers.mainThread())
    val actionShowError: Observable<TextRef> = errors.observeOn(AndroidSchedulers.mainThread())

    init {
        // Adding the knot here means onCleared disposes it.
        disposables += knot
        // A Result.Error shows its user message, and a thrown error shows the generic one. Only a
        // success reaches the user subject and so starts the state.
        disposables += iokiService.getUser().subscribe({ result ->
            when (result) {
                is Result.Success -> user.onNext(result.data)
                is Result.Error -> errors.onNext(result.userMessage)
            }
        }, { errors.onNext(genericError) })
    }

    /**
     * Exhaustive over Event, so any new case must be handled here.
     */
    fun onEvent(event: Event) = when (event) {
        Event.GotoAccount -> navigateBack.onNext(Unit)
    }

    /**
     * Each check enters the knot as a change, and the delegate decides whether it starts an
     * update.
     */
    fun onReceiptChecked(checked: Boolean) = knot.change.accept(ReceiptDelegate.Change.Check(checked))

    fun onNewsletterChecked(checked: Boolean) = knot.change.accept(NewsletterDelegate.Change.Check(checked))

    fun onMarketingChecked(checked: Boolean) = knot.change.accept(MarketingDelegate.Change.Check(checked))

    fun onTrackingChecked(checked: Boolean) = knot.change.accept(TrackingDelegate.Change.Check(checked))

    override fun onCleared() = disposables.clear()

    /**
     * SwitchData gets the switch's enablingOrEnabled and whether an operation is pending.
     * distinctUntilChanged stops one switch from emitting again when only another switch's state
     * changes.
     */
    private fun Observable<State.Ready>.switchData(switchOf: (State.Ready) -> Switch?): Observable<Optional<SwitchData>> =
        map { state -> switchOf(state)?.let { SwitchData(it.enablingOrEnabled, it.operation != null) }.toOptional() }
            .distinctUntilChanged()
}
