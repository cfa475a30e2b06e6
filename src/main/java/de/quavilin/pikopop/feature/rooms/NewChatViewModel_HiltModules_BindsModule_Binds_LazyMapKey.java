/*
 * Stores NewChatViewModel's class name as the string for the BindsModule map key, and
 * keepFieldType keeps a typed reference.
 */
package de.quavilin.pikopop.feature.rooms;

public final class NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.rooms.NewChatViewModel";

  static NewChatViewModel keepFieldType;
}
