/*
 * Builds NotificationTaps for Dagger around a NotificationCenter. create stores the center
 * provider, and each get resolves it and constructs new taps. newInstance skips the provider when
 * a center is already available.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationTaps_Factory implements Factory<NotificationTaps> {
  private final Provider<NotificationCenter> centerProvider;

  private NotificationTaps_Factory(Provider<NotificationCenter> centerProvider) {
    this.centerProvider = centerProvider;
  }

  @Override
  public NotificationTaps get() {
    return newInstance(centerProvider.get());
  }

  public static NotificationTaps_Factory create(Provider<NotificationCenter> centerProvider) {
    return new NotificationTaps_Factory(centerProvider);
  }

  public static NotificationTaps newInstance(NotificationCenter center) {
    return new NotificationTaps(center);
  }
}
