/*
 * Gives the KeyModule map entry AuthViewModel's class name as a string key, plus a field typed to
 * that class.
 */
package de.quavilin.pikopop.feature.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.auth.AuthViewModel";

  static AuthViewModel keepFieldType;
}
