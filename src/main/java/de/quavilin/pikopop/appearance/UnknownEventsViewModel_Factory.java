/*
 * Builds UnknownEventsViewModel objects. create stores the timeline preferences provider, and each
 * get asks that provider for TimelinePreferences and passes it to newInstance, which calls the
 * constructor.
 */
package de.quavilin.pikopop.appearance;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.TimelinePreferences;

public final class UnknownEventsViewModel_Factory implements Factory<UnknownEventsViewModel> {
  private final Provider<TimelinePreferences> preferencesProvider;

  private UnknownEventsViewModel_Factory(Provider<TimelinePreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public UnknownEventsViewModel get() {
    // Each call to get builds a new view model.
    return newInstance(preferencesProvider.get());
  }

  public static UnknownEventsViewModel_Factory create(
      Provider<TimelinePreferences> preferencesProvider) {
    return new UnknownEventsViewModel_Factory(preferencesProvider);
  }

  /**
   * Lets callers that already hold the preferences build the view model without a provider.
   */
  public static UnknownEventsViewModel newInstance(TimelinePreferences preferences) {
    return new UnknownEventsViewModel(preferences);
  }
}
