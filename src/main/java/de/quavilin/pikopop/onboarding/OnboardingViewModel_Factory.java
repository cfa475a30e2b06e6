/*
 * Builds OnboardingViewModel for Dagger by pulling a push registrar, the push distributors,
 * onboarding preferences and the notification permission from four providers and passing them to
 * the constructor. create wraps the providers once. Each get call then asks every provider again
 * and constructs a fresh view model. newInstance lets a caller that already holds the four
 * dependencies skip the providers.
 */
package de.quavilin.pikopop.onboarding;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.OnboardingPreferences;
import de.quavilin.pikopop.push.NotificationPermission;
import de.quavilin.pikopop.push.PushDistributors;
import de.quavilin.pikopop.push.PushRegistrar;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<PushDistributors> distributorsProvider;

  private final Provider<OnboardingPreferences> preferencesProvider;

  private final Provider<NotificationPermission> permissionProvider;

  /**
   * Private, so instances come only from create; the providers are kept rather than resolved, so
   * nothing is built until get runs.
   */
  private OnboardingViewModel_Factory(Provider<PushRegistrar> registrarProvider,
      Provider<PushDistributors> distributorsProvider,
      Provider<OnboardingPreferences> preferencesProvider,
      Provider<NotificationPermission> permissionProvider) {
    this.registrarProvider = registrarProvider;
    this.distributorsProvider = distributorsProvider;
    this.preferencesProvider = preferencesProvider;
    this.permissionProvider = permissionProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Providers are read in constructor order, so any change to the constructor's parameters has
    // to be mirrored here and in newInstance.
    return newInstance(registrarProvider.get(), distributorsProvider.get(), preferencesProvider.get(), permissionProvider.get());
  }

  public static OnboardingViewModel_Factory create(Provider<PushRegistrar> registrarProvider,
      Provider<PushDistributors> distributorsProvider,
      Provider<OnboardingPreferences> preferencesProvider,
      Provider<NotificationPermission> permissionProvider) {
    return new OnboardingViewModel_Factory(registrarProvider, distributorsProvider, preferencesProvider, permissionProvider);
  }

  public static OnboardingViewModel newInstance(PushRegistrar registrar, PushDistributors distributors,
      OnboardingPreferences preferences, NotificationPermission permission) {
    return new OnboardingViewModel(registrar, distributors, preferences, permission);
  }
}
