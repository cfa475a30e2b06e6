/*
 * Registers TimelineViewModel under a lazy class key in two maps. BindsModule adds the injected
 * TimelineViewModel as a ViewModel entry, and KeyModule adds a constant true under the same key.
 */
package de.quavilin.pikopop.feature.timeline;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TimelineViewModel_HiltModules {
  private TimelineViewModel_HiltModules() {
  }

  /**
   * Abstract because a Binds method only declares the mapping and has no body.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TimelineViewModel.class)
    public abstract ViewModel binds(TimelineViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TimelineViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
