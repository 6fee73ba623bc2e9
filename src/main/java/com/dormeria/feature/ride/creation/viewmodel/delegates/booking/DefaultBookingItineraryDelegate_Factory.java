/*
 * Builds DefaultBookingItineraryDelegate instances. Five providers are stored at construction. get
 * resolves each of them and hands the results, in constructor order, to newInstance, which calls
 * the delegate constructor. create only stores the providers, so resolving dependencies waits
 * until get.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking;

import com.dormeria.feature.ride.creation.domain.State;
import com.dormeria.ui.formatters.address.AddressFormatter;
import com.dormeria.ui.formatters.time.TimeFormatter;
import com.dormeria.ui.formatters.time.TimeRangeFormatter;
import com.dormeria.utils.datetime.TimeProvider;

import dagger.internal.Factory;

import de.halfbit.knot.CompositeKnot;

import javax.inject.Provider;

public final class DefaultBookingItineraryDelegate_Factory implements Factory<DefaultBookingItineraryDelegate> {
  private final Provider<CompositeKnot<State>> knotProvider;

  /**
   * Unlike the other fields, its name lacks the Provider suffix, yet it holds a Provider of
   * TimeProvider rather than a TimeProvider itself. Calling get on it yields the time source.
   */
  private final Provider<TimeProvider> timeProvider;

  private final Provider<TimeFormatter> timeFormatterProvider;

  private final Provider<TimeRangeFormatter> timeRangeFormatterProvider;

  private final Provider<AddressFormatter> addressFormatterProvider;

  public DefaultBookingItineraryDelegate_Factory(Provider<CompositeKnot<State>> knotProvider,
      Provider<TimeProvider> timeProvider, Provider<TimeFormatter> timeFormatterProvider,
      Provider<TimeRangeFormatter> timeRangeFormatterProvider,
      Provider<AddressFormatter> addressFormatterProvider) {
    this.knotProvider = knotProvider;
    this.timeProvider = timeProvider;
    this.timeFormatterProvider = timeFormatterProvider;
    this.timeRangeFormatterProvider = timeRangeFormatterProvider;
    this.addressFormatterProvider = addressFormatterProvider;
  }

  @Override
  public DefaultBookingItineraryDelegate get() {
    // Providers are resolved in field order on every call, so each delegate gets fresh results
    // from them and this factory caches no instance.
    return newInstance(knotProvider.get(), timeProvider.get(), timeFormatterProvider.get(), timeRangeFormatterProvider.get(), addressFormatterProvider.get());
  }

  public static DefaultBookingItineraryDelegate_Factory create(
      Provider<CompositeKnot<State>> knotProvider, Provider<TimeProvider> timeProvider,
      Provider<TimeFormatter> timeFormatterProvider,
      Provider<TimeRangeFormatter> timeRangeFormatterProvider,
      Provider<AddressFormatter> addressFormatterProvider) {
    return new DefaultBookingItineraryDelegate_Factory(knotProvider, timeProvider, timeFormatterProvider, timeRangeFormatterProvider, addressFormatterProvider);
  }

  /**
   * Direct constructor path for callers that already have the knot, the time source and the three
   * formatters, with no providers involved.
   */
  public static DefaultBookingItineraryDelegate newInstance(CompositeKnot<State> knot,
      TimeProvider timeProvider, TimeFormatter timeFormatter,
      TimeRangeFormatter timeRangeFormatter, AddressFormatter addressFormatter) {
    return new DefaultBookingItineraryDelegate(knot, timeProvider, timeFormatter, timeRangeFormatter, addressFormatter);
  }
}
