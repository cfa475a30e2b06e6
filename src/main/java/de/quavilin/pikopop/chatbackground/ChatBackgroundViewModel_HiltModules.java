/*
 * Registers ChatBackgroundViewModel with Dagger through two map contributions, both keyed lazily
 * by its class. One binds the view model as a ViewModel, and the other adds a boolean entry under
 * the same key.
 */
package de.quavilin.pikopop.chatbackground;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatBackgroundViewModel_HiltModules {
  private ChatBackgroundViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChatBackgroundViewModel.class)
    public abstract ViewModel binds(ChatBackgroundViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChatBackgroundViewModel.class)
    public static boolean provide() {
      // The value is fixed at true, so the entry records only that a key for this class exists.
      return true;
    }
  }
}
