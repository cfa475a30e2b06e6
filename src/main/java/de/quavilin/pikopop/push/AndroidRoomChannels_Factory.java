/*
 * Creates AndroidRoomChannels for Dagger from a Context provider and a NotificationLock provider.
 * get resolves both on every call and constructs new channels, and newInstance accepts the two
 * values directly.
 */
package de.quavilin.pikopop.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidRoomChannels_Factory implements Factory<AndroidRoomChannels> {
  private final Provider<Context> contextProvider;

  /**
   * This is the same NotificationLock type the publisher factory takes; whether both receive one
   * shared lock depends on how that binding is scoped.
   */
  private final Provider<NotificationLock> lockProvider;

  private AndroidRoomChannels_Factory(Provider<Context> contextProvider,
      Provider<NotificationLock> lockProvider) {
    this.contextProvider = contextProvider;
    this.lockProvider = lockProvider;
  }

  @Override
  public AndroidRoomChannels get() {
    return newInstance(contextProvider.get(), lockProvider.get());
  }

  public static AndroidRoomChannels_Factory create(Provider<Context> contextProvider,
      Provider<NotificationLock> lockProvider) {
    return new AndroidRoomChannels_Factory(contextProvider, lockProvider);
  }

  public static AndroidRoomChannels newInstance(Context context, NotificationLock lock) {
    return new AndroidRoomChannels(context, lock);
  }
}
