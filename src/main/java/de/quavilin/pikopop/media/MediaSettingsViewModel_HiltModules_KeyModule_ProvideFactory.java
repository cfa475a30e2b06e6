/*
 * Supplies the KeyModule map value for MediaSettingsViewModel as a Dagger factory. create returns
 * one shared instance from a nested holder class, and both get and provide delegate to
 * KeyModule.provide, so every call yields true, boxed to Boolean by get.
 */
package de.quavilin.pikopop.media;

import dagger.internal.Factory;

public final class MediaSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MediaSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MediaSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MediaSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MediaSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
