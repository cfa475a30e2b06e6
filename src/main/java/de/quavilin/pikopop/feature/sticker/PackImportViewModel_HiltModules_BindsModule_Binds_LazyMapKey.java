/*
 * Provides the binds map's class-name key, and keepFieldType keeps PackImportViewModel from being
 * renamed.
 */
package de.quavilin.pikopop.feature.sticker;

public final class PackImportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PackImportViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.sticker.PackImportViewModel";
}
