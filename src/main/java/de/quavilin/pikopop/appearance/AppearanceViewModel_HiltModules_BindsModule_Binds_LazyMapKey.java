/*
 * Holds the view model's fully qualified class name as a string, plus a null field of that type.
 */
package de.quavilin.pikopop.appearance;

public final class AppearanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppearanceViewModel keepFieldType = null;

  public static String lazyClassKeyName = "de.quavilin.pikopop.appearance.AppearanceViewModel";
}
