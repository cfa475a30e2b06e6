/*
 * Gives the KeyModule map entry RoomListViewModel's class name as a string key, plus a field typed
 * to that class.
 */
package de.quavilin.pikopop.feature.rooms;

public final class RoomListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.rooms.RoomListViewModel";

  static RoomListViewModel keepFieldType;
}
