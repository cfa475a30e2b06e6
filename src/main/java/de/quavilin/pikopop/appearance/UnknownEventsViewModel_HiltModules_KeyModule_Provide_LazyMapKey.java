/*
 * Holds the view model's fully qualified class name as a string, plus a null field of that same
 * type.
 */
package de.quavilin.pikopop.appearance;

public final class UnknownEventsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UnknownEventsViewModel keepFieldType = null;

  public static String lazyClassKeyName = "de.quavilin.pikopop.appearance.UnknownEventsViewModel";
}
