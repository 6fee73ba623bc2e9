/*
 * Builds DefaultBookingDelegate instances for dependency injection. The factory holds one Provider
 * per constructor argument. On each get call it asks every provider for a value and passes the
 * four results, in a fixed order, to newInstance. create only wraps the providers without
 * resolving any of them, so no dependency is obtained until get runs.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking;

import com.dormeria.domain.payment.actions.PurchaseBookingAction;
import com.dormeria.feature.ride.creation.domain.State;
import com.dormeria.lib.event.EventQueue;
import com.dormeria.textref.TextRef;
import com.dormeria.ui.formatters.time.TimeFormatter;

import dagger.internal.Factory;

import de.halfbit.knot.CompositeKnot;

import javax.inject.Provider;

public final class DefaultBookingDelegate_Factory implements Factory<DefaultBookingDelegate> {
  /**
   * Resolved on every get call and not cached here, so each delegate receives whatever this
   * provider returns at that moment.
   */
  private final Provider<CompositeKnot<State>> knotProvider;

  private final Provider<EventQueue<TextRef>> snackbarEventQueueProvider;

  private final Provider<PurchaseBookingAction> purchaseBookingActionProvider;

  private final Provider<TimeFormatter> timeFormatterProvider;

  public DefaultBookingDelegate_Factory(Provider<CompositeKnot<State>> knotProvider,
      Provider<EventQueue<TextRef>> snackbarEventQueueProvider,
      Provider<PurchaseBookingAction> purchaseBookingActionProvider,
      Provider<TimeFormatter> timeFormatterProvider) {
    this.knotProvider = knotProvider;
    this.snackbarEventQueueProvider = snackbarEventQueueProvider;
    this.purchaseBookingActionProvider = purchaseBookingActionProvider;
    this.timeFormatterProvider = timeFormatterProvider;
  }

  @Override
  public DefaultBookingDelegate get() {
    // Each call resolves all four providers again and builds a new delegate. This factory keeps no
    // delegate instance of its own.
    return newInstance(knotProvider.get(), snackbarEventQueueProvider.get(), purchaseBookingActionProvider.get(), timeFormatterProvider.get());
  }

  public static DefaultBookingDelegate_Factory create(
      Provider<CompositeKnot<State>> knotProvider,
      Provider<EventQueue<TextRef>> snackbarEventQueueProvider,
      Provider<PurchaseBookingAction> purchaseBookingActionProvider,
      Provider<TimeFormatter> timeFormatterProvider) {
    return new DefaultBookingDelegate_Factory(knotProvider, snackbarEventQueueProvider, purchaseBookingActionProvider, timeFormatterProvider);
  }

  /**
   * Lets callers that already hold the four dependencies build a delegate directly, bypassing the
   * providers.
   */
  public static DefaultBookingDelegate newInstance(CompositeKnot<State> knot,
      EventQueue<TextRef> snackbarEventQueue, PurchaseBookingAction purchaseBookingAction,
      TimeFormatter timeFormatter) {
    return new DefaultBookingDelegate(knot, snackbarEventQueue, purchaseBookingAction, timeFormatter);
  }
}
