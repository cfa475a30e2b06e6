/*
 * Supplies the Boolean entry of the key module through one shared factory instance. create()
 * returns the holder's instance, which is built on first use of the holder class. get() and
 * provide() both defer to KeyModule.provide(), so every call yields true.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;

public final class StickerShelfViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StickerShelfViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StickerShelfViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StickerShelfViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StickerShelfViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
