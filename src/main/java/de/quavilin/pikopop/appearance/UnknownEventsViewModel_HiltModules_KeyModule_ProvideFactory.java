/*
 * Supplies the Boolean from KeyModule.provide. create always returns the one shared instance, and
 * get boxes the true that provide returns.
 */
package de.quavilin.pikopop.appearance;

import dagger.internal.Factory;

public final class UnknownEventsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnknownEventsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnknownEventsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create call, so the shared instance is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    static final UnknownEventsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnknownEventsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
