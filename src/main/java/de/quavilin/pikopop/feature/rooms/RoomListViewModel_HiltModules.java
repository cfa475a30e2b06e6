/*
 * Registers RoomListViewModel in two class-keyed maps. BindsModule adds the instance under the
 * ViewModel type, and KeyModule adds a constant true for the same key.
 */
package de.quavilin.pikopop.feature.rooms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RoomListViewModel_HiltModules {
  private RoomListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract binding maps a RoomListViewModel request to this ViewModel map entry without a
     * method body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RoomListViewModel.class)
    public abstract ViewModel binds(RoomListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RoomListViewModel.class)
    public static boolean provide() {
      // The value never changes; the entry's key is what it contributes.
      return true;
    }
  }
}
