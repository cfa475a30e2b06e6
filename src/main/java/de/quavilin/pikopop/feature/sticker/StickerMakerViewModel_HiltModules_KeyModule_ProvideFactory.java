/*
 * Exposes KeyModule's constant true through a Dagger Factory. Both get and the static provide
 * return KeyModule.provide's result.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;

public final class StickerMakerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StickerMakerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StickerMakerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, giving one lazily built shared
   * instance.
   */
  private static final class InstanceHolder {
    static final StickerMakerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StickerMakerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
