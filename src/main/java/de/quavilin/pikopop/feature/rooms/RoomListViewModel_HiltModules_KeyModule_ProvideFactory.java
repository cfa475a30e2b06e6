/*
 * Hands out KeyModule's constant true for RoomListViewModel as a stateless Factory of Boolean. One
 * shared instance is kept in a nested holder class.
 */
package de.quavilin.pikopop.feature.rooms;

import dagger.internal.Factory;

public final class RoomListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RoomListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RoomListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on the first create call. Class initialization guarantees the single
   * instance is built only once, even when threads call create at the same time.
   */
  private static final class InstanceHolder {
    static final RoomListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RoomListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
