/*
 * Holds AppStateViewModel's fully qualified name as a string map key, with a static field typed by
 * that class.
 */
package de.quavilin.pikopop;

public final class AppStateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.AppStateViewModel";

  static AppStateViewModel keepFieldType;
}
