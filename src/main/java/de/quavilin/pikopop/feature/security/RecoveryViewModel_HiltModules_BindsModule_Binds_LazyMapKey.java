/*
 * Supplies the class-name map key, and keepFieldType keeps that class from being renamed.
 */
package de.quavilin.pikopop.feature.security;

public final class RecoveryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RecoveryViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.security.RecoveryViewModel";
}
