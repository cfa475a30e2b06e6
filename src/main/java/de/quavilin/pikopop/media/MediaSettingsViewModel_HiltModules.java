/*
 * Registers MediaSettingsViewModel under its class key in two Dagger map multibindings. KeyModule
 * adds the constant true under that key, and BindsModule binds the view model itself as a
 * ViewModel under the same key.
 */
package de.quavilin.pikopop.media;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MediaSettingsViewModel_HiltModules {
  private MediaSettingsViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MediaSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MediaSettingsViewModel.class)
    public abstract ViewModel binds(MediaSettingsViewModel vm);
  }
}
