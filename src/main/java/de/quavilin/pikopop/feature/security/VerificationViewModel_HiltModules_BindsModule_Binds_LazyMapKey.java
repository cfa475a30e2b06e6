/*
 * Gives the binds map its class-name key, and keepFieldType keeps VerificationViewModel named as
 * that key.
 */
package de.quavilin.pikopop.feature.security;

public final class VerificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VerificationViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.security.VerificationViewModel";
}
