/*
 * Keeps RoomListViewModel's class name as the string for the BindsModule map key, with a field
 * referencing the type.
 */
package de.quavilin.pikopop.feature.rooms;

public final class RoomListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.rooms.RoomListViewModel";

  static RoomListViewModel keepFieldType;
}
