/*
 * Supplies bootstrap data from an in-memory cached copy when one exists, and otherwise fetches it
 * once a user is authenticated. The network path waits for the first present auth value, calls the
 * service, unwraps the result and caches a success. Logout clears the cache so the next read
 * fetches again.
 */
package com.dormeria.plugins.bootstrap

import com.dormeria.api.models.ApiBootstrap
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.plugins.authorization.UserAuthRepository
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicReference

internal class DefaultBootstrapRepository(
    iokiService: IokiService,
    private val bootstrapCache: AtomicReference<ApiBootstrap?> = AtomicReference(),
    logoutListener: BootstrapRepositoryLogoutListener,
    userAuthRepository: UserAuthRepository,
) : BootstrapRepository {
    private val network: Single<ApiBootstrap>
    private val cache: Maybe<ApiBootstrap>

    init {
        logoutListener.setLogoutAction { setBootstrap(null) }

        // Waits until auth is present; if the auth stream completes without one, firstOrError
        // fails the Single.
        network = userAuthRepository.userAuth
            .filter { it.isPresent }
            .firstOrError()
            .flatMap { iokiService.bootstrap }
            .mapResultOrError()
            .doOnSuccess { setBootstrap(it) }

        // The cache is read at each subscription, not at construction.
        cache = Maybe.create { emitter ->
            bootstrapCache.get()?.let { cachedBootstrap ->
                emitter.onSuccess(cachedBootstrap)
            } ?: emitter.onComplete()
        }
    }
    /**
     * concat subscribes to the network only when the cache completes empty, so a cached value
     * skips the call.
     */
    override val bootstrap: Single<ApiBootstrap>
        get() = Maybe.concat(cache, network.toMaybe())
            .firstOrError()
            .doOnError { throwable ->
                if (Logger.isLoggable(Severity.WARN)) {
                    Logger.logWarn(this, "Bootstrap failed", throwable)
                }
            }

    private fun setBootstrap(bootstrap: ApiBootstrap?) {
        bootstrapCache.set(bootstrap)
    }
}
