/*
 * Turns an AndroidNotificationPublisher into the NotificationPublisher binding through
 * MatrixModule.INSTANCE.notificationPublisher. Code that asks for NotificationPublisher receives
 * whatever the module makes from the Android publisher.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.AndroidNotificationPublisher;
import de.quavilin.pikopop.push.NotificationPublisher;

public final class MatrixModule_NotificationPublisherFactory implements Factory<NotificationPublisher> {
  private final Provider<AndroidNotificationPublisher> publisherProvider;

  private MatrixModule_NotificationPublisherFactory(
      Provider<AndroidNotificationPublisher> publisherProvider) {
    this.publisherProvider = publisherProvider;
  }

  @Override
  public NotificationPublisher get() {
    // The publisher provider is resolved per call with no caching here. A null from the module
    // raises an exception rather than reaching a caller.
    return notificationPublisher(publisherProvider.get());
  }

  public static MatrixModule_NotificationPublisherFactory create(
      Provider<AndroidNotificationPublisher> publisherProvider) {
    return new MatrixModule_NotificationPublisherFactory(publisherProvider);
  }

  public static NotificationPublisher notificationPublisher(
      AndroidNotificationPublisher publisher) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.notificationPublisher(publisher));
  }
}
