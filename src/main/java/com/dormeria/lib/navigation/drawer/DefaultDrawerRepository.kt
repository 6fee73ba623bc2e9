/*
 * Keeps the navigation drawer's open, closed and locked state as a small reactive state machine.
 * Public calls push commands onto a serialized subject. Four streams set up in init each take one
 * command type, check it against the latest state, drop moves that state does not allow, and write
 * the new state back into a BehaviorSubject. Observers read that state with repeats removed, and
 * stateEvent emits a menu drawer screen event whenever the held state is Open. Lock always takes
 * effect, even on an open drawer, and only Unlock releases it.
 */
package com.dormeria.lib.navigation.drawer

import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.lib.tracking.event.Screen
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class DefaultDrawerRepository(
    initialState: DrawerRepository.DrawerState = DrawerRepository.DrawerState.Closed(DrawerRepository.Lock.Unlocked)
) : DrawerRepository {

    /**
     * Serialized so that calls from several threads reach the command streams one at a time.
     */
    private val command: Subject<Command> = PublishSubject.create<Command>().toSerialized()
    private val pureState: BehaviorSubject<DrawerRepository.DrawerState> = BehaviorSubject
        .createDefault(initialState)

    /**
     * Closed is a data class, so two Closed values with the same lock and tracking flag are equal
     * and the second is suppressed.
     */
    override val state: Observable<DrawerRepository.DrawerState> = pureState.toSerialized().distinctUntilChanged()

    /**
     * A new stream is built on each access, and because the BehaviorSubject replays its value,
     * subscribing while the drawer is open emits at once.
     */
    override val stateEvent: Observable<AnalyticsEvent>
        get() = pureState
            .ofType(DrawerRepository.DrawerState.Open::class.java)
            .map { Screen.MenuDrawer }

    init {
        // The drawer opens only from an unlocked Closed state, so open() on a locked or already
        // open drawer does nothing.
        command
            .ofType(Command.Open::class.java)
            .withLatestFrom(pureState)
            .filter { (_, current) ->
                current is DrawerRepository.DrawerState.Closed && current.lock == DrawerRepository.Lock.Unlocked
            }
            .map { DrawerRepository.DrawerState.Open }
            .subscribe(pureState)

        // A close is ignored unless the drawer is Open. It always leaves the lock Unlocked and
        // passes the caller's tracking flag along.
        command
            .ofType(Command.Close::class.java)
            .withLatestFrom(pureState)
            .filter { (_, current) -> current is DrawerRepository.DrawerState.Open }
            .map { (close, _) ->
                DrawerRepository.DrawerState.Closed(DrawerRepository.Lock.Unlocked, close.withTracking)
            }
            .subscribe(pureState)

        // No state check applies here, so an open drawer is closed and locked in one step, with
        // the tracking flag left at its default of true.
        command
            .ofType(Command.Lock::class.java)
            .map { DrawerRepository.DrawerState.Closed(DrawerRepository.Lock.Locked) }
            .subscribe(pureState)

        // Only a locked Closed state changes. Unlock on an open or unlocked drawer is ignored.
        command
            .ofType(Command.Unlock::class.java)
            .withLatestFrom(pureState)
            .filter { (_, current) ->
                current is DrawerRepository.DrawerState.Closed && current.lock == DrawerRepository.Lock.Locked
            }
            .map { DrawerRepository.DrawerState.Closed(DrawerRepository.Lock.Unlocked) }
            .subscribe(pureState)
    }

    override fun open() {
        command.onNext(Command.Open)
    }

    override fun close(withTracking: Boolean): Boolean {
        // The state is read synchronously so the caller learns right away whether a close will
        // happen. The Close stream then checks the state again.
        return if (pureState.value == DrawerRepository.DrawerState.Open) {
            command.onNext(Command.Close(withTracking))
            true
        } else {
            false
        }
    }

    override fun lock() {
        command.onNext(Command.Lock)
    }

    override fun unlock() {
        command.onNext(Command.Unlock)
    }

    private sealed class Command {
        object Open : Command()

        data class Close(val withTracking: Boolean) : Command()

        object Lock : Command()

        object Unlock : Command()
    }
}
