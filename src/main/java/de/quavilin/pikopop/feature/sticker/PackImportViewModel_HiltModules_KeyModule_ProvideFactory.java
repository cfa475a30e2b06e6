/*
 * Wraps KeyModule's constant true in a Dagger Factory. Both get and the static provide delegate to
 * KeyModule.provide.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;

public final class PackImportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PackImportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PackImportViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM loads this holder on the first create call, so the shared instance is created lazily
   * and exactly once.
   */
  private static final class InstanceHolder {
    static final PackImportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PackImportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
