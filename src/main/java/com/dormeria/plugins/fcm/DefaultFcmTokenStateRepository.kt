package com.dormeria.plugins.fcm

import io.reactivex.Single
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

internal class DefaultFcmTokenStateRepository(
    private val persistence: FcmTokenStatePersistence,
    private val registrar: FcmTokenRegistrar,
    private val provider: FcmTokenProvider
) : FcmTokenStateRepository {

    /** Commands processed by this repository. */
    private sealed class Command {
        object RegisterToken : Command()
        object InvalidateTokenRegistration : Command()
    }

    /**
     * Serialized because several streams and callers push into this subject.
     */
    override val state: Subject<State> = BehaviorSubject.create<State>().toSerialized()
    private val command: Subject<Command> = PublishSubject.create<Command>().toSerialized()

    init {
        // init state subject with the last known state from persistence
        state.onNext(persistence.read())

        // process RegisterToken commands if not already Registering
        command.ofType(Command.RegisterToken::class.java)
            .withLatestFrom(state)
            .filter { (_, state) -> state != State.Registering }
            .doOnNext { state.onNext(State.Registering) }
            .flatMapSingle { doRegisterToken() }
            .subscribe(state)

        // always invalidate token to NotRegistered(INVALID)
        command.ofType(Command.InvalidateTokenRegistration::class.java)
            .map { State.NotRegistered(Reason.INVALID) }
            .subscribe(state)

        // save all new non-registering states to persistence
        state.skip(1) // Ignore first as it's only loaded from persistence
            .filter { newState -> newState != State.Registering }
            .distinctUntilChanged()
            .subscribe { newState -> persistence.store(newState) }
    }

    override fun registerToken() {
        // Ignored while state is Registering. See the filter in init.
        command.onNext(Command.RegisterToken)
    }

    override fun invalidateTokenRegistration() {
        // A registration already running still emits its result afterwards and replaces this
        // state.
        command.onNext(Command.InvalidateTokenRegistration)
    }

    /**
     * Any failure while getting or registering the token becomes NotRegistered(ERROR), so the
     * state stream never receives an error.
     */
    private fun doRegisterToken(): Single<State> {
        return provider.currentFcmToken
            .flatMap { registrar.registerToken(it) }
            .map { it.toState() }
            .onErrorReturnItem(State.NotRegistered(Reason.ERROR))
    }
}
