/*
 * Dagger factory for TroubleshootTaps, which has no dependencies; get builds a new instance on
 * every call, while the factory itself is one shared object.
 */
package de.quavilin.pikopop.push.troubleshoot;

import dagger.internal.Factory;

public final class TroubleshootTaps_Factory implements Factory<TroubleshootTaps> {
  @Override
  public TroubleshootTaps get() {
    return newInstance();
  }

  public static TroubleshootTaps_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TroubleshootTaps newInstance() {
    return new TroubleshootTaps();
  }

  private static final class InstanceHolder {
    static final TroubleshootTaps_Factory INSTANCE = new TroubleshootTaps_Factory();
  }
}
