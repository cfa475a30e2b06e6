/*
 * Registers RecoveryViewModel in two Hilt maps keyed by its class name. BindsModule maps the key
 * to the injected instance as a ViewModel, and KeyModule maps the same key to true, which marks
 * the class as injectable.
 */
package de.quavilin.pikopop.feature.security;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecoveryViewModel_HiltModules {
  private RecoveryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RecoveryViewModel.class)
    public abstract ViewModel binds(RecoveryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RecoveryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
