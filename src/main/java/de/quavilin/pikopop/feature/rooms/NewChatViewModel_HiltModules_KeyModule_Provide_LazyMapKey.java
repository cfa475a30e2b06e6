/*
 * Gives the KeyModule map entry NewChatViewModel's class name as a string key, with a field typed
 * to that class.
 */
package de.quavilin.pikopop.feature.rooms;

public final class NewChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.rooms.NewChatViewModel";

  static NewChatViewModel keepFieldType;
}
