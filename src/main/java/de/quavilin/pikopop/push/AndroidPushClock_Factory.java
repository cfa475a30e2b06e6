/*
 * Supplies AndroidPushClock, which needs no dependencies, so one stateless factory is shared
 * through a lazily initialized holder while get still constructs a new clock each time.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;

public final class AndroidPushClock_Factory implements Factory<AndroidPushClock> {
  @Override
  public AndroidPushClock get() {
    return newInstance();
  }

  public static AndroidPushClock_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidPushClock newInstance() {
    return new AndroidPushClock();
  }

  private static final class InstanceHolder {
    static final AndroidPushClock_Factory INSTANCE = new AndroidPushClock_Factory();
  }
}
