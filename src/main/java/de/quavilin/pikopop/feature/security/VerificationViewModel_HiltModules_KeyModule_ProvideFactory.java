/*
 * Wraps KeyModule's constant true in a Dagger Factory. Both get and the static provide delegate to
 * KeyModule.provide.
 */
package de.quavilin.pikopop.feature.security;

import dagger.internal.Factory;

public final class VerificationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VerificationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VerificationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so the single shared instance is
   * built lazily and only once.
   */
  private static final class InstanceHolder {
    static final VerificationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VerificationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
