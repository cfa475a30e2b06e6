/*
 * Builds NotificationRelay for Dagger from a PushRepository provider and a NotificationCenter
 * provider. get resolves the repository first and the center second on each call, matching the
 * constructor. newInstance builds a relay from values already at hand.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PushRepository;

public final class NotificationRelay_Factory implements Factory<NotificationRelay> {
  private final Provider<PushRepository> repositoryProvider;

  private final Provider<NotificationCenter> centerProvider;

  /**
   * Private, so callers go through create; the stored providers are only resolved inside get.
   */
  private NotificationRelay_Factory(Provider<PushRepository> repositoryProvider,
      Provider<NotificationCenter> centerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.centerProvider = centerProvider;
  }

  @Override
  public NotificationRelay get() {
    return newInstance(repositoryProvider.get(), centerProvider.get());
  }

  public static NotificationRelay_Factory create(Provider<PushRepository> repositoryProvider,
      Provider<NotificationCenter> centerProvider) {
    return new NotificationRelay_Factory(repositoryProvider, centerProvider);
  }

  public static NotificationRelay newInstance(PushRepository repository,
      NotificationCenter center) {
    return new NotificationRelay(repository, center);
  }
}
