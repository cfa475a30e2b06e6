/*
 * Creates LiveLocationSharing instances through its no-argument constructor. create always returns
 * one shared factory held in a nested holder class, while every get call constructs a new
 * LiveLocationSharing.
 */
package de.quavilin.pikopop.livelocation;

import dagger.internal.Factory;

public final class LiveLocationSharing_Factory implements Factory<LiveLocationSharing> {
  @Override
  public LiveLocationSharing get() {
    return newInstance();
  }

  public static LiveLocationSharing_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LiveLocationSharing newInstance() {
    return new LiveLocationSharing();
  }

  private static final class InstanceHolder {
    static final LiveLocationSharing_Factory INSTANCE = new LiveLocationSharing_Factory();
  }
}
