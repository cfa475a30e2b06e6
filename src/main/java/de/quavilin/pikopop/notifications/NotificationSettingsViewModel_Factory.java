/*
 * Builds NotificationSettingsViewModel instances from providers of PushRegistrar, PushDistributors
 * and PushRepository. create keeps the three providers, and each get call draws one value from
 * each in constructor argument order and passes them to newInstance, which invokes the
 * constructor. Callers that already hold the three objects can call newInstance directly and skip
 * the providers.
 */
package de.quavilin.pikopop.notifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PushRepository;
import de.quavilin.pikopop.push.PushDistributors;
import de.quavilin.pikopop.push.PushRegistrar;

public final class NotificationSettingsViewModel_Factory implements Factory<NotificationSettingsViewModel> {
  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<PushDistributors> distributorsProvider;

  private final Provider<PushRepository> repositoryProvider;

  private NotificationSettingsViewModel_Factory(Provider<PushRegistrar> registrarProvider,
      Provider<PushDistributors> distributorsProvider,
      Provider<PushRepository> repositoryProvider) {
    this.registrarProvider = registrarProvider;
    this.distributorsProvider = distributorsProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NotificationSettingsViewModel get() {
    // Providers are read on every call rather than once at construction, so each get call yields a
    // new view model, and a provider that throws aborts that call.
    return newInstance(registrarProvider.get(), distributorsProvider.get(), repositoryProvider.get());
  }

  public static NotificationSettingsViewModel_Factory create(
      Provider<PushRegistrar> registrarProvider, Provider<PushDistributors> distributorsProvider,
      Provider<PushRepository> repositoryProvider) {
    return new NotificationSettingsViewModel_Factory(registrarProvider, distributorsProvider, repositoryProvider);
  }

  public static NotificationSettingsViewModel newInstance(PushRegistrar registrarArg,
      PushDistributors distributorsArg, PushRepository repositoryArg) {
    return new NotificationSettingsViewModel(registrarArg, distributorsArg, repositoryArg);
  }
}
