/*
 * Declares the Hilt modules that register NotificationTroubleshootViewModel: BindsModule puts the
 * view model into a ViewModel map keyed lazily by its class, and KeyModule adds a true entry under
 * the same key to mark it as injectable.
 */
package de.quavilin.pikopop.push.troubleshoot;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NotificationTroubleshootViewModel_HiltModules {
  private NotificationTroubleshootViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NotificationTroubleshootViewModel.class)
    public abstract ViewModel binds(NotificationTroubleshootViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NotificationTroubleshootViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
