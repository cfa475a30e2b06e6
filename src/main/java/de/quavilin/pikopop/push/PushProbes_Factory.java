/*
 * Supplies PushProbes, which takes no dependencies, so a single stateless factory is shared
 * through a lazily loaded holder and each get constructs new probes.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;

public final class PushProbes_Factory implements Factory<PushProbes> {
  @Override
  public PushProbes get() {
    return newInstance();
  }

  public static PushProbes_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PushProbes newInstance() {
    return new PushProbes();
  }

  private static final class InstanceHolder {
    static final PushProbes_Factory INSTANCE = new PushProbes_Factory();
  }
}
