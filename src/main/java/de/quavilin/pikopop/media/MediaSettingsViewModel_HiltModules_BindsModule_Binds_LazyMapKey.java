package de.quavilin.pikopop.media;

/**
 * Holds the fully qualified name of MediaSettingsViewModel as the string key for the
 * BindsModule.binds map entry.
 */
public final class MediaSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MediaSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.media.MediaSettingsViewModel";
}
