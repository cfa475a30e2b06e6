/*
 * Registers StickerPickerViewModel in two Hilt maps keyed by its class name. BindsModule maps the
 * key to the injected instance as a ViewModel, and KeyModule maps the same key to true, marking
 * the class as injectable.
 */
package de.quavilin.pikopop.feature.sticker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StickerPickerViewModel_HiltModules {
  private StickerPickerViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StickerPickerViewModel.class)
    public abstract ViewModel binds(StickerPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StickerPickerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
