/*
 * Builds AppearanceViewModel objects. create stores the preferences provider, and each get asks
 * that provider for AppearancePreferences and passes it to newInstance, which calls the
 * constructor.
 */
package de.quavilin.pikopop.appearance;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.designsystem.AppearancePreferences;

public final class AppearanceViewModel_Factory implements Factory<AppearanceViewModel> {
  private final Provider<AppearancePreferences> preferencesProvider;

  private AppearanceViewModel_Factory(Provider<AppearancePreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AppearanceViewModel get() {
    // Each call to get builds a new view model.
    return newInstance(preferencesProvider.get());
  }

  public static AppearanceViewModel_Factory create(
      Provider<AppearancePreferences> preferencesProvider) {
    return new AppearanceViewModel_Factory(preferencesProvider);
  }

  /**
   * Lets callers that already hold the preferences build the view model without a provider.
   */
  public static AppearanceViewModel newInstance(AppearancePreferences preferences) {
    return new AppearanceViewModel(preferences);
  }
}
