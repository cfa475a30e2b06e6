/*
 * Supplies the key-module map's class-name key, and keepFieldType keeps StickerPickerViewModel
 * from being renamed.
 */
package de.quavilin.pikopop.feature.sticker;

public final class StickerPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static StickerPickerViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.sticker.StickerPickerViewModel";
}
