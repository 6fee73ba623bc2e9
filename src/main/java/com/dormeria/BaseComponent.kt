package com.dormeria

import android.app.Application
import android.content.Context
import android.location.Geocoder
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.createIokiService
import com.dormeria.app.BuildConfig
import com.dormeria.appconfig.AppConfiguration
import com.dormeria.dagger.component.AppComponent
import com.dormeria.feature.messagecenter.MessageCenterModule
import com.dormeria.feature.ride.creation.RideCreationComponent
import com.dormeria.feature.ride.creation.search.SearchComponent
import com.dormeria.lib.environment.Environment
import com.dormeria.lib.errorlogging.SentryDestination
import com.dormeria.lib.errorlogging.SentryMetaData
import com.dormeria.lib.local.storage.SharedPreferencesPersistedValue
import com.dormeria.lib.location.LocationComponent
import com.dormeria.lib.navigation.drawer.DefaultDrawerRepository
import com.dormeria.lib.navigation.drawer.DrawerRepository
import com.dormeria.lib.location.actions.DefaultRefreshLocationPermissionAction
import com.dormeria.lib.location.actions.RefreshLocationPermissionAction
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.tracking.TrackingComponent
import com.dormeria.lib.tracking.TrackingModule
import com.dormeria.lifecycle.dagger.LifecycleComponent
import com.dormeria.plugins.authorization.DefaultUserAuthPersistence
import com.dormeria.plugins.authorization.DefaultUserAuthRepository
import com.dormeria.plugins.authorization.UnauthorizedNotifier
import com.dormeria.plugins.authorization.UserAuthRepository
import com.dormeria.plugins.bootstrap.BootstrapRepository
import com.dormeria.plugins.bootstrap.DefaultBootstrapRepository
import com.dormeria.plugins.bootstrap.UserAuthLogoutListener
import com.dormeria.plugins.fcm.DefaultFcmTokenRegistrar
import com.dormeria.plugins.fcm.DefaultFcmTokenStateRepository
import com.dormeria.plugins.fcm.FcmTokenStateRepository
import com.dormeria.plugins.fcm.FcmTokenUpdater
import com.dormeria.plugins.fcm.FirebaseFcmTokenProvider
import com.dormeria.plugins.fcm.SharedPreferencesFcmTokenStatePersistence
import com.dormeria.plugins.fcm.FcmTokenRegistrar
import com.dormeria.lib.language.LanguageUpdater
import com.dormeria.utils.datetime.TimeOffsetProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.dagger.viewmodel.ViewModelFactory
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.lib.product.DefaultGetAllProductsAction
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.lib.product.picker.action.DefaultGetSelectedProductAction
import com.dormeria.lib.product.picker.action.DefaultSaveSelectedProductAction
import com.dormeria.lib.product.picker.action.GetSelectedProductAction
import com.dormeria.lib.product.picker.action.SaveSelectedProductAction
import com.dormeria.lib.product.picker.dagger.ProductPickerComponent
import com.dormeria.lib.root.viewmodel.RootCheckerViewModel
import com.dormeria.ui.screens.account.AccountModule
import com.dormeria.ui.screens.payment.PaymentsModule
import com.dormeria.ui.screens.main.ClientTimeOffsetViewModel
import com.dormeria.ui.screens.main.GlobalNotificationsViewModel
import com.dormeria.ui.screens.main.NavigationDrawerViewModel
import com.dormeria.ui.screens.main.OutdatedVersionViewModel
import com.dormeria.ui.screens.main.TermsOfServiceViewModel
import com.dormeria.ui.screens.main.UserUnauthorizedViewModel
import com.dormeria.ui.screens.bookings.BookingsModule
import dagger.Binds
import dagger.multibindings.IntoMap
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The app's one object graph. The other components are views of it that their callers reach
 * statically; createAppComponent builds it once, at the app's start.
 */
@Singleton
@Component(modules = [BaseModule::class, ViewModelModule::class, BookingsModule::class, AccountModule::class, MessageCenterModule::class, PaymentsModule::class, TrackingModule::class])
interface BaseComponent : AppComponent, LifecycleComponent, LocationComponent, TrackingComponent, ProductPickerComponent {

    fun environment(): Environment

    fun context(): Context

    fun languageUpdater(): LanguageUpdater

    fun fcmTokenUpdater(): FcmTokenUpdater

    fun fcmTokenStateRepository(): FcmTokenStateRepository

    fun sentryDestination(): Logger.Destination

    fun userAuthRepository(): UserAuthRepository

    fun iokiService(): IokiService

    fun bootstrapRepository(): BootstrapRepository

    fun timeOffsetProvider(): TimeOffsetProvider

    fun rideCreationComponentFactory(): RideCreationComponent.Factory

    fun searchComponentFactory(): SearchComponent.Factory

    /** The device's geocoder, which names places on the map. */
    fun geocoder(): Geocoder

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance application: Application,
            @BindsInstance environment: Environment,
            @BindsInstance appConfiguration: AppConfiguration,
        ): BaseComponent
    }

    companion object {
        lateinit var instance: BaseComponent
    }
}

@Module
internal abstract class BaseModule {

    @Binds
    abstract fun context(application: Application): Context

    @Binds
    abstract fun fcmTokenRegistrar(registrar: DefaultFcmTokenRegistrar): FcmTokenRegistrar

    @Binds
    abstract fun refreshLocationPermissionAction(action: DefaultRefreshLocationPermissionAction): RefreshLocationPermissionAction

    companion object {

        /** The ride service's address: the system property dormeria.api.url where it is set. */
        @Provides
        @Singleton
        fun iokiService(
            environment: Environment,
            userAuthRepository: UserAuthRepository,
            timeOffsetProvider: TimeOffsetProvider,
            languageUpdater: LanguageUpdater,
            unauthorizedNotifier: UnauthorizedNotifier,
        ): IokiService =
            createIokiService(
                baseUrl = System.getProperty("dormeria.api.url") ?: "https://${environment.appLinkHost}/api/",
                userAuthRepository = userAuthRepository,
                timeOffsetProvider = timeOffsetProvider,
                headers = mapOf(
                    "Accept" to "application/json",
                    "X-Client-Identifier" to environment.clientIdentifier,
                    "X-Client-Version" to BuildConfig.VERSION_NAME,
                    "Accept-Language" to (languageUpdater.currentLanguage ?: "en"),
                ),
                onUnauthorized = unauthorizedNotifier::notifyUnauthorized,
            )

        @Provides
        @Singleton
        fun timeOffsetProvider() = TimeOffsetProvider()

        @Provides
        @Singleton
        fun geocoder(context: Context) = Geocoder(context)

        @Provides
        @Singleton
        fun drawerRepository(): DrawerRepository = DefaultDrawerRepository()

        @Provides
        @Singleton
        fun userAuthRepository(context: Context): UserAuthRepository {
            val preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
            return DefaultUserAuthRepository(
                DefaultUserAuthPersistence(
                    SharedPreferencesPersistedValue(preferences, "access_token"),
                    SharedPreferencesPersistedValue(preferences, "user_id"),
                )
            )
        }

        @Provides
        @Singleton
        fun bootstrapRepository(iokiService: IokiService, userAuthRepository: UserAuthRepository): BootstrapRepository =
            DefaultBootstrapRepository(iokiService, logoutListener = UserAuthLogoutListener(userAuthRepository), userAuthRepository = userAuthRepository)

        @Provides
        fun sentryDestination(context: Context, environment: Environment, userAuthRepository: UserAuthRepository): Logger.Destination =
            SentryDestination(
                context,
                SentryMetaData(BuildConfig.VERSION_NAME, environment.name, BuildConfig.APPLICATION_ID, BuildConfig.FLAVOR),
                userAuthRepository,
            )

        @Provides
        @Singleton
        fun fcmTokenStateRepository(
            persistence: SharedPreferencesFcmTokenStatePersistence,
            registrar: FcmTokenRegistrar,
            provider: FirebaseFcmTokenProvider,
        ): FcmTokenStateRepository = DefaultFcmTokenStateRepository(persistence, registrar, provider)
    }
}

@Module
internal abstract class ViewModelModule {
    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds @IntoMap @ViewModelKey(GlobalNotificationsViewModel::class)
    abstract fun globalNotifications(viewModel: GlobalNotificationsViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(TermsOfServiceViewModel::class)
    abstract fun termsOfService(viewModel: TermsOfServiceViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(OutdatedVersionViewModel::class)
    abstract fun outdatedVersion(viewModel: OutdatedVersionViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(NavigationDrawerViewModel::class)
    abstract fun navigationDrawer(viewModel: NavigationDrawerViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(UserUnauthorizedViewModel::class)
    abstract fun userUnauthorized(viewModel: UserUnauthorizedViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(ClientTimeOffsetViewModel::class)
    abstract fun clientTimeOffset(viewModel: ClientTimeOffsetViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(RootCheckerViewModel::class)
    abstract fun rootChecker(viewModel: RootCheckerViewModel): ViewModel

    @Binds
    abstract fun getAllProductsAction(action: DefaultGetAllProductsAction): GetAllProductsAction

    @Binds
    abstract fun getSelectedProductAction(action: DefaultGetSelectedProductAction): GetSelectedProductAction

    @Binds
    abstract fun saveSelectedProductAction(action: DefaultSaveSelectedProductAction): SaveSelectedProductAction
}

fun createAppComponent(application: Application, environment: Environment, appConfiguration: AppConfiguration) {
    BaseComponent.instance = DaggerBaseComponent.factory().create(application, environment, appConfiguration)
}
