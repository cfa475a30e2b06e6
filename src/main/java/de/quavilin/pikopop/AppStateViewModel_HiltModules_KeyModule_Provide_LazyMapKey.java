/*
 * Same key name and class-typed field as the BindsModule key holder, here paired with KeyModule's
 * boolean entry.
 */
package de.quavilin.pikopop;

public final class AppStateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.AppStateViewModel";

  static AppStateViewModel keepFieldType;
}
