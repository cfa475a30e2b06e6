/*
 * Registers StickerShelfViewModel under a lazy class key in two maps. BindsModule adds the
 * injected view model as a ViewModel entry, and KeyModule adds a constant true under the same key.
 */
package de.quavilin.pikopop.feature.sticker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StickerShelfViewModel_HiltModules {
  private StickerShelfViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StickerShelfViewModel.class)
    public abstract ViewModel binds(StickerShelfViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant, so this entry carries nothing beyond its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StickerShelfViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
