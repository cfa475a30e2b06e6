/*
 * Holds AuthViewModel's class name as a string for the BindsModule map key, and keepFieldType
 * refers to the type.
 */
package de.quavilin.pikopop.feature.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.auth.AuthViewModel";

  static AuthViewModel keepFieldType;
}
