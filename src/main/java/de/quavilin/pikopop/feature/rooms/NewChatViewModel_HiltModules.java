/*
 * Puts NewChatViewModel into two maps keyed by its class. BindsModule maps the key to the view
 * model as a ViewModel, and KeyModule maps the same key to true.
 */
package de.quavilin.pikopop.feature.rooms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewChatViewModel_HiltModules {
  private NewChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This method binds NewChatViewModel to the ViewModel type for this map key, so no provides
     * body is needed.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NewChatViewModel.class)
    public abstract ViewModel binds(NewChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewChatViewModel.class)
    public static boolean provide() {
      // The value is constant; the key is what the entry adds.
      return true;
    }
  }
}
