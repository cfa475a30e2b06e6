/*
 * Registers StickerMakerViewModel in two Hilt maps under its class name. BindsModule supplies the
 * injected instance as a ViewModel, and KeyModule supplies true under that key to flag the class
 * as injectable.
 */
package de.quavilin.pikopop.feature.sticker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StickerMakerViewModel_HiltModules {
  private StickerMakerViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StickerMakerViewModel.class)
    public abstract ViewModel binds(StickerMakerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StickerMakerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
