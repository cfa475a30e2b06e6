/*
 * Creates AndroidNotificationPublisher for Dagger from a Context provider and a NotificationLock
 * provider. The factory only holds the two providers. Each get call resolves both and passes them
 * to the constructor, and newInstance builds one from values the caller already has.
 */
package de.quavilin.pikopop.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidNotificationPublisher_Factory implements Factory<AndroidNotificationPublisher> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationLock> lockProvider;

  private AndroidNotificationPublisher_Factory(Provider<Context> contextProvider,
      Provider<NotificationLock> lockProvider) {
    this.contextProvider = contextProvider;
    this.lockProvider = lockProvider;
  }

  @Override
  public AndroidNotificationPublisher get() {
    // Context comes first and the lock second, matching the constructor.
    return newInstance(contextProvider.get(), lockProvider.get());
  }

  public static AndroidNotificationPublisher_Factory create(Provider<Context> contextProvider,
      Provider<NotificationLock> lockProvider) {
    return new AndroidNotificationPublisher_Factory(contextProvider, lockProvider);
  }

  public static AndroidNotificationPublisher newInstance(Context context,
      NotificationLock lock) {
    return new AndroidNotificationPublisher(context, lock);
  }
}
