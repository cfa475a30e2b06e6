/*
 * Registers AuthViewModel in two maps keyed by its class. BindsModule stores the view model itself
 * as a ViewModel value, and KeyModule stores a constant true under the same key.
 */
package de.quavilin.pikopop.feature.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method has no body. It declares that an AuthViewModel request satisfies the
     * ViewModel map entry for this key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    public static boolean provide() {
      // The value is fixed; what this entry contributes is the AuthViewModel key.
      return true;
    }
  }
}
