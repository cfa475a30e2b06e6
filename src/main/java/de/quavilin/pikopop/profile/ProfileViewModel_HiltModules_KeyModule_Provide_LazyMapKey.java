package de.quavilin.pikopop.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay equal to ProfileViewModel's qualified name, which keys the entry.
   */
  public static String lazyClassKeyName = "de.quavilin.pikopop.profile.ProfileViewModel";

  // Typed field that ties this key class to ProfileViewModel.
  static ProfileViewModel keepFieldType;
}
