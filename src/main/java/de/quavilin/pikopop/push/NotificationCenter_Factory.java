/*
 * Builds NotificationCenter for Dagger around a NotificationPublisher. Each get resolves the
 * publisher provider and wraps the result in a new center. Which concrete publisher arrives
 * depends on the NotificationPublisher binding, not on this factory.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationCenter_Factory implements Factory<NotificationCenter> {
  private final Provider<NotificationPublisher> publisherProvider;

  private NotificationCenter_Factory(Provider<NotificationPublisher> publisherProvider) {
    this.publisherProvider = publisherProvider;
  }

  @Override
  public NotificationCenter get() {
    return newInstance(publisherProvider.get());
  }

  public static NotificationCenter_Factory create(
      Provider<NotificationPublisher> publisherProvider) {
    return new NotificationCenter_Factory(publisherProvider);
  }

  public static NotificationCenter newInstance(NotificationPublisher publisher) {
    return new NotificationCenter(publisher);
  }
}
