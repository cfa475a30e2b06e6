package de.quavilin.pikopop.feature.sticker;

/**
 * If StickerShelfViewModel is renamed or moved, this name must be updated to match.
 */
public final class StickerShelfViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /** Keeps a reference to the key type. */
  static StickerShelfViewModel keepFieldType;

  /** Fully qualified name of the key class. */
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.sticker.StickerShelfViewModel";
}
