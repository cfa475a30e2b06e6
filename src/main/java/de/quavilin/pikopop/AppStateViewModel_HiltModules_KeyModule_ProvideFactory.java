/*
 * Supplies the boolean that KeyModule contributes for AppStateViewModel. The factory holds no
 * state, so create always returns one shared instance, and get boxes the value from
 * KeyModule.provide.
 */
package de.quavilin.pikopop;

import dagger.internal.Factory;

public final class AppStateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppStateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppStateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * By JVM class-initialization rules, INSTANCE is built only when this holder is first touched,
   * which is the first create call.
   */
  private static final class InstanceHolder {
    static final AppStateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppStateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
