/*
 * Holds the string key for the binds map, and keepFieldType keeps SecurityViewModel's name intact.
 */
package de.quavilin.pikopop.feature.security;

public final class SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SecurityViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.security.SecurityViewModel";
}
