/*
 * Supplies NotificationLock, which has no dependencies. create hands out one shared factory from a
 * holder class initialized on first use, and every get builds a new lock.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;

public final class NotificationLock_Factory implements Factory<NotificationLock> {
  @Override
  public NotificationLock get() {
    return newInstance();
  }

  public static NotificationLock_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NotificationLock newInstance() {
    return new NotificationLock();
  }

  private static final class InstanceHolder {
    static final NotificationLock_Factory INSTANCE = new NotificationLock_Factory();
  }
}
