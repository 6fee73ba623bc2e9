/*
 * Hosts the app's main drawer screen. It binds view models to dialogs, snackbars and drawer items,
 * and turns drawer taps into tracked workflow starts on the navigator. onCreate inflates the
 * layout, binds views and view models, then injects dependencies and attaches the drawer, so any
 * code that uses drawerRepository straight away must come after injection. Each view model exposes
 * streams that the private bind overloads turn into UI reactions. Several of these reactions go
 * through strategy getters that check the top fragment's StrategyOverrides at the moment an event
 * arrives. Lifecycle and intent calls are forwarded to ActivityNavigationDelegate, which calls
 * back into configureDrawerLayout to lock or unlock the drawer.
 */
package com.dormeria.ui.screens.main

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.databinding.ActivityMainBinding
import com.dormeria.feature.help.legal.LegalFragment
import com.dormeria.lib.compose.theme.IokiTheme
import com.dormeria.lib.environment.Environment
import com.dormeria.lib.environment.EnvironmentSwitchDialog
import com.dormeria.lib.location.LocationComponent
import com.dormeria.lib.location.actions.RefreshLocationPermissionAction
import com.dormeria.lib.navigation.drawer.DrawerRepository
import com.dormeria.lib.navigation.drawer.view.attachNavigationDrawer
import com.dormeria.lib.navigator.FragmentFactoryProvider
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.NavigatorProvider
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.destination.FragmentFactory
import com.dormeria.lib.product.picker.dialog.createProductPickerDialog
import com.dormeria.lib.root.viewmodel.RootCheckerViewModel
import com.dormeria.lib.tracking.event.MenuDrawer
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.primer.TrackingChoiceViewModel
import com.dormeria.lib.tracking.track
import com.dormeria.lib.tracking.userproperty.UIStyle
import com.dormeria.plugins.fcm.FcmTokenUpdater
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.edgetoedge.enableEdgeToEdgeContent
import com.dormeria.ui.navigation.ActivityNavigationDelegate
import com.dormeria.ui.navigation.dagger.DaggerFragmentFactoryComponent
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.DrawerBehaviorOverride
import com.dormeria.ui.screens.StrategyOverrides
import com.dormeria.ui.screens.strategies.GoogleProviderUpdateStrategy
import com.dormeria.ui.screens.strategies.IokiStrategy
import com.dormeria.ui.screens.strategies.OutDatedVersionStrategy
import com.dormeria.ui.screens.strategies.TermsOfServiceStrategy
import com.dormeria.ui.screens.strategies.UserUnauthorizedStrategy
import com.dormeria.ui.widgets.NavigationViewItemId
import com.dormeria.ui.widgets.SnackbarHost
import com.dormeria.ui.widgets.showCustomSnackbar
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.openUrl
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.logger.logFragmentsLifecycle
import com.dormeria.utils.setAccessibilityRole
import javax.inject.Inject

/**
 * Serves as snackbar host, navigator provider and fragment factory provider for code that reaches
 * it through those interfaces; the navigator and root layout are looked up on every read rather
 * than stored.
 */
class MainActivity :
    AppCompatActivity(),
    SnackbarHost,
    NavigatorProvider,
    FragmentFactoryProvider {

    /**
     * Assigned in onCreate right after the delegate is notified; reading it before that throws
     * because it is lateinit.
     */
    internal lateinit var binding: ActivityMainBinding

    /**
     * Filled by AppComponent.inject in onCreate, after bindView and bindViewModels; the click
     * listeners set up there only read it when tapped, while attachNavigationDrawer reads it at
     * once and so follows injection.
     */
    @Inject
    lateinit var drawerRepository: DrawerRepository

    @Inject
    lateinit var environment: Environment

    /**
     * Each view model here is created on first access through the app-wide factory and scoped to
     * this activity, so ViewModelProvider hands back the same instance after a configuration
     * change; first access happens in bindViewModels.
     */
    private val notificationsViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(GlobalNotificationsViewModel::class.java)
    }
    private val termsOfServiceViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(TermsOfServiceViewModel::class.java)
    }
    private val outdatedVersionViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(OutdatedVersionViewModel::class.java)
    }
    private val navigationViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(NavigationDrawerViewModel::class.java)
    }
    private val userUnauthorizedViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(UserUnauthorizedViewModel::class.java)
    }
    private val clientTimeOffsetViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(ClientTimeOffsetViewModel::class.java)
    }
    private val rootCheckerViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(RootCheckerViewModel::class.java)
    }
    private val trackingChoiceViewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get(TrackingChoiceViewModel::class.java)
    }

    /**
     * Snackbars for SnackbarHost users and for the unauthorized error message attach to the
     * coordinator layout, so binding must be set before any of them is shown.
     */
    override val rootLayout: View
        get() = binding.rootCoordinatorLayout

    /**
     * Built once when the activity object is constructed, before onCreate runs.
     */
    override val fragmentFactory: FragmentFactory = DaggerFragmentFactoryComponent.builder().build().fragmentFactory()

    /**
     * Reads through the lazy delegate, so the first use of the navigator also creates the
     * delegate.
     */
    override val navigator: Navigator get() = navigationDelegate.navigator

    /**
     * Fixed to Enabled; unlike the three strategies below, no fragment can switch it off.
     */
    private val googleProviderUpdateStrategy: GoogleProviderUpdateStrategy = GoogleProviderUpdateStrategy.Enabled

    // The fragment on top may switch off single strategies
    private fun isDisabled(strategy: IokiStrategy) =
        (navigationDelegate.topHeadedFragment as? StrategyOverrides)?.disabledStrategies?.contains(strategy) ?: false
    /**
     * A getter rather than a stored value: each read asks the current top headed fragment. If that
     * fragment implements StrategyOverrides and lists OutDatedVersion, the Disabled variant is
     * returned; with no such fragment, isDisabled yields false and Enabled is used.
     */
    private val outDatedVersionStrategy
        get() =
            if (isDisabled(IokiStrategy.OutDatedVersion)) OutDatedVersionStrategy.Disabled else OutDatedVersionStrategy.Enabled
    private val termsOfServiceStrategy
        get() = if (isDisabled(IokiStrategy.TermsOfService)) TermsOfServiceStrategy.Disabled else TermsOfServiceStrategy.Enabled
    private val userUnauthorizedStrategy
        get() = if (isDisabled(IokiStrategy.Unauthorized)) UserUnauthorizedStrategy.Disabled else UserUnauthorizedStrategy.Enabled

    /**
     * Lazy because it holds this activity and configureDrawerLayout; onCreate forces its creation
     * straight after super.onCreate.
     */
    private val navigationDelegate by lazy { ActivityNavigationDelegate(this, ::configureDrawerLayout) }

    /**
     * Both collaborators are fetched from component singletons during construction, so those
     * components must already exist when the activity is instantiated.
     */
    private val fcmTokenUpdater: FcmTokenUpdater = BaseComponent.instance.fcmTokenUpdater()

    private val refreshLocationPermissionAction: RefreshLocationPermissionAction =
        LocationComponent.getInstance().refreshLocationPermissionAction()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationDelegate.onCreate()
        logFragmentsLifecycle()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Needs binding.navigationView, so it has to follow setContentView.
        setupEdgeToEdgeContent()

        // The UI style is tracked once per onCreate, which includes each re-creation after a
        // configuration change.
        if (isDarkThemeOn()) {
            track(UIStyle.Dark)
        } else {
            track(UIStyle.Light)
        }

        bindView()
        bindViewModels()

        // Kept after the view model bindings; attachNavigationDrawer and the stateEvent binding
        // below use drawerRepository directly and must stay after this line.
        AppComponent.getInstance().inject(this)

        attachNavigationDrawer(lifecycle, binding.drawerLayout, drawerRepository)
        bind(drawerRepository.stateEvent) { event -> track(event) }

        // Called once per activity creation here, not from onStart.
        navigationViewModel.onStart()
        setupAccessibility()
    }

    /**
     * Makes screen readers announce the product picker header and the logout button as buttons,
     * and the legal and imprint texts as links; the picker also gets a spoken description.
     */
    private fun setupAccessibility() {
        binding.navigationView.binding.navDrawerHeader.navigationHeaderProductPicker.root.apply {
            contentDescription = getString(R.string.product_picker_contentdescription)
            setAccessibilityRole(R.string.accessibility_role_button)
        }

        binding.navigationView.binding.legalTextView.setAccessibilityRole(R.string.accessibility_role_link)
        binding.navigationView.binding.imprintTextView.setAccessibilityRole(R.string.accessibility_role_link)
        binding.navigationView.binding.logoutButton.setAccessibilityRole(R.string.accessibility_role_button)
    }

    /**
     * The delegate receives the new intent as an argument before setIntent runs, so during that
     * call getIntent still returns the previous intent; afterwards it returns the new one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        navigationDelegate.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Lets content draw behind the system bars, then fits the navigation drawer with padding from
     * the window insets.
     */
    private fun setupEdgeToEdgeContent() {
        enableEdgeToEdgeContent()

        EdgeToEdge(window).apply {
            fit(binding.navigationView) { fitPadding() }
            build()
        }
    }

    /**
     * Callback for the navigation delegate: a null override, or one with drawerLayoutEnabled true,
     * unlocks the drawer; only an explicit false locks it.
     */
    internal fun configureDrawerLayout(override: DrawerBehaviorOverride?) {
        if (override == null || override.drawerLayoutEnabled) {
            drawerRepository.unlock()
        } else {
            drawerRepository.lock()
        }
    }

    /**
     * Each call resolves to the private bind overload that matches the view model's type; the
     * tracking choice model is bound inline and starts the tracking primer workflow whenever its
     * action fires.
     */
    private fun bindViewModels() {
        bind(notificationsViewModel)
        bind(termsOfServiceViewModel)
        bind(outdatedVersionViewModel)
        bind(userUnauthorizedViewModel)
        bind(navigationViewModel)
        bind(clientTimeOffsetViewModel)
        bind(rootCheckerViewModel)
        bind(trackingChoiceViewModel.actionShowTrackingPrimer) { navigator.startWorkflow(Destination.Generic.TrackingPrimer) }
    }

    /**
     * Runs on every resume, so returning from another app refreshes global notifications and
     * re-reads the location permission state.
     */
    override fun onResume() {
        super.onResume()
        notificationsViewModel.onRefresh()
        refreshLocationPermissionAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the companion's request code triggers a retry; any other result is left to super.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            googleProviderUpdateStrategy.retry()
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // Runs after every resume, so the provider check repeats each time the activity comes back
        // to the foreground.
        googleProviderUpdateStrategy.checkForUpdates(this)
    }

    override fun onStart() {
        super.onStart()
        // The delegate starts after the activity's super.onStart and, in onStop, stops before
        // super.onStop; the token error state is reset on every start.
        navigationDelegate.onStart()
        fcmTokenUpdater.resetTokenError()
    }

    override fun onStop() {
        navigationDelegate.onStop()
        super.onStop()
    }

    /**
     * Back handling order: an open drawer is closed first when close() reports true; otherwise the
     * top workflow fragment may consume the press if it implements BackPressSupport and returns
     * true; only when neither does is the default behaviour run.
     */
    override fun onBackPressed() {
        if (drawerRepository.close()) {
            return
        }
        val top = navigationDelegate.topWorkflowFragment

        if (top is BackPressSupport && top.onBackPressed()) {
            return
        }

        super.onBackPressed()
    }

    private fun bindView() {
        with(binding) {
            navigationView.setNavigationItemSelectedListener(::onNavigationItemClicked)
            navigationView.binding.logoutButton.setOnClickListener {
                track(MenuDrawer.LogoutCtaTap)
                showLogoutDialog()
            }
            // Formats the version_name resource into the common_version_short template.
            navigationView.binding.versionTextView.text =
                getString(
                    R.string.common_version_short,
                    getString(R.string.version_name)
                )
            // Long-pressing the version label opens the environment switch dialog; returning true
            // marks the long press as consumed.
            navigationView.binding.versionTextView.setOnLongClickListener {
                EnvironmentSwitchDialog().show(supportFragmentManager, null)
                true
            }

            // Legal and imprint taps are tracked, acted on, and then the drawer is closed.
            navigationView.binding.legalTextView.setOnClickListener {
                track(MenuDrawer.LegalCtaTap)
                navigator.navigateTo(LegalFragment.newInstance())
                drawerRepository.close(false)
            }

            navigationView.binding.imprintTextView.setOnClickListener {
                track(MenuDrawer.Legal.ImprintCtaTap)
                navigationViewModel.onImprintClicked()
                drawerRepository.close(false)
            }
        }
    }

    /**
     * Only the positive button logs out; both the confirm and the cancel choice are tracked.
     */
    private fun showLogoutDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.account_logout)
            .setMessage(R.string.account_logout_confirm)
            .setPositiveButton(R.string.account_logout) { _, _ ->
                track(MenuDrawer.LogoutLogoutCtaTap)
                navigationViewModel.logOut()
            }
            .setNegativeButton(R.string.common_cancel) { _, _ ->
                track(MenuDrawer.LogoutCancelCtaTap)
            }
            .show()
    }

    /**
     * Every branch tracks its own event and starts a workflow; the drawer is closed afterwards
     * whichever item was chosen.
     */
    private fun onNavigationItemClicked(itemId: NavigationViewItemId) {
        when (itemId) {
            NavigationViewItemId.BOOKED_RIDES -> {
                track(MenuDrawer.BookedRidesCtaTap)
                navigator.startWorkflow(Destination.Bookings(false))
            }
            NavigationViewItemId.PROMOS -> {
                track(MenuDrawer.PromoCodesCtaTap)
                navigator.startWorkflow(Destination.User.Discounts)
            }
            NavigationViewItemId.PAYMENT -> {
                track(MenuDrawer.PaymentCtaTap)
                navigator.startWorkflow(Destination.Payment.Overview)
            }
            NavigationViewItemId.REFERRALS -> {
                track(MenuDrawer.ReferralsCtaTap)
                navigator.startWorkflow(Destination.User.Referrals)
            }
            NavigationViewItemId.SUPPORT -> {
                track(MenuDrawer.SupportCtaTap)
                navigator.startWorkflow(Destination.Generic.Support)
            }
            NavigationViewItemId.ACCOUNT -> {
                track(MenuDrawer.AccountCtaTap)
                navigator.startWorkflow(Destination.User.Account)
            }
            NavigationViewItemId.MESSAGE_CENTER -> {
                track(MenuDrawer.NotificationsCtaTap)
                navigator.startWorkflow(Destination.User.MessageCenter)
            }
        }
        drawerRepository.close(false)
    }

    /**
     * Both actions go through userUnauthorizedStrategy, which is read when the event fires, so a
     * top fragment that lists Unauthorized gets the Disabled variant for that event.
     */
    private fun bind(vm: UserUnauthorizedViewModel) {
        bind(vm.actionShowLoginScreen) {
            userUnauthorizedStrategy.showLoginScreen(navigator)
        }
        // The strategy receives a lambda that shows a given message as a long snackbar on
        // rootLayout.
        bind(vm.actionShowErrorMessage) {
            userUnauthorizedStrategy.showErrorMessage { message ->
                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun bind(vm: TermsOfServiceViewModel) {
        bind(vm.actionShowTermsOfServiceUpdated) {
            termsOfServiceStrategy.showDialog(supportFragmentManager)
        }
    }

    private fun bind(vm: OutdatedVersionViewModel) {
        // Destructures the event into the store and the supported version and hands both to the
        // strategy current at that moment.
        bind(vm.actionShowVersionUpdate) { (store, supportedVersion) ->
            outDatedVersionStrategy.showAppVersionOutdatedDialog(this, store, supportedVersion)
        }
    }

    private fun bind(vm: GlobalNotificationsViewModel) {
        bind(vm.actionNotify) { notification ->
            val view = ComposeView(this)
            val snackbar = showCustomSnackbar(view)

            view.setContent {
                IokiTheme {
                    AnnouncementContent(
                        notification,
                        { dismissed ->
                            snackbar.dismiss()
                            vm.onDismiss(dismissed)
                        },
                        { url -> openUrl(url) }
                    )
                }
            }
        }
    }

    private fun bind(vm: NavigationDrawerViewModel) {
        // environmentText is read once here, not observed: the label is visible only when a value
        // is present, and its text is set only when value is non-null.
        binding.navigationView.binding.environmentTextView.visible(vm.environmentText.isPresent)
        vm.environmentText.value?.let { binding.navigationView.binding.environmentTextView.text = it }
        bind(vm.productLogo) {
            val productLogo = binding.navigationView.binding.productLogo
            with(Glide.with(productLogo)) {
                // With a product avatar, loads its dark or light URL according to the current
                // theme; with none, falls back to the bundled logo. For example, dark theme with
                // an avatar present loads darkModeUrl.
                val request =
                    it.value?.let { avatar ->
                        load(
                            if (isDarkThemeOn()) avatar.darkModeUrl
                            else avatar.lightModeUrl
                        )
                    }
                        ?: load(R.drawable.ic_ioki_logo)
                request.into(productLogo)
            }
        }

        with(binding.navigationView.binding.navDrawerHeader) {
            // The header tap closes the drawer before the view model is told about the product
            // picker click.
            navigationHeaderProductPicker.root.setOnClickListener {
                track(MenuDrawer.ChangeRegionDropdownTap)
                drawerRepository.close(false)
                vm.onProductPickerClicked()
            }

            bind(vm.usersName) { (first, last) ->
                firstName.text = first
                lastName.text = last
            }
            bind(vm.productPickerVisible) { visible ->
                navigationHeaderProductPicker.root.visible(visible)
            }
            bind(vm.selectedProductName) { name ->
                navigationHeaderProductPicker.productName.text = name
            }
        }

        // Disabled hides the message center item; Enabled shows it and marks new items when
        // newItems is true; any other state shows it without the marker.
        bind(vm.messageCenter) { state ->
            val visible = state !is MessageCenterState.Disabled
            val showNewItems = state is MessageCenterState.Enabled && state.newItems
            binding.navigationView.updateItem(NavigationViewItemId.MESSAGE_CENTER, visible, showNewItems)
        }

        // The payments, promo and referral flags are passed unchanged to updateItem for their
        // matching drawer items.
        bind(vm.paymentsOptionEnabled) {
            binding.navigationView.updateItem(NavigationViewItemId.PAYMENT, it)
        }

        bind(vm.promoCodesEnabled) {
            binding.navigationView.updateItem(NavigationViewItemId.PROMOS, it)
        }

        bind(vm.referralsEnabled) {
            binding.navigationView.updateItem(NavigationViewItemId.REFERRALS, it)
        }

        // The event carries the products, the current selection and the selection callback, which
        // go to the dialog unchanged; the product switch screen is tracked each time.
        bind(vm.actionShowProductPickerDialog) { (products, selectedProduct, onSelected) ->
            track(Screen.ProductSwitch)
            val dialog = createProductPickerDialog(this, products, selectedProduct, onSelected)
            dialog.show()
        }

        bind(vm.actionProductChanged) {
            // resolve(this) turns the event into display text using this activity as the context.
            Toast.makeText(this, it.resolve(this), Toast.LENGTH_LONG).show()
        }

        bind(vm.actionShowUrl) {
            openUrl(it)
        }
    }

    private fun bind(vm: ClientTimeOffsetViewModel) {
        bind(vm.actionShowTimeOffsetWarning) {
            // Cancel has no action; the positive button opens the system date settings screen.
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.time_offset_warning_title)
                .setMessage(R.string.time_offset_warning_message)
                .setNegativeButton(R.string.common_cancel) { _, _ -> }.setPositiveButton(R.string.time_offset_warning_positive_button) { _, _ ->
                    startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                }
                .show()
        }
    }

    private fun bind(vm: RootCheckerViewModel) {
        bind(vm.actionShowRootWarning) {
            // An information-only dialog: OK has no listener and simply closes it.
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.root_warning_title)
                .setMessage(R.string.root_warning_message)
                .setPositiveButton(R.string.common_ok, null)
                .show()
        }
    }

    companion object {
        /**
         * Request code compared in onActivityResult to decide whether to retry the provider
         * update.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 509
    }
}
