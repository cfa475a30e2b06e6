/*
 * Builds SecurityPreferences with MatrixModule.INSTANCE.securityPreferences from an Android
 * Context and a CoroutineScope. The factory holds one provider for each. get resolves the context,
 * then the scope, and passes both to the static securityPreferences, which throws
 * NullPointerException if the module returns null.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.SecurityPreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_SecurityPreferencesFactory implements Factory<SecurityPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_SecurityPreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public SecurityPreferences get() {
    return securityPreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_SecurityPreferencesFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_SecurityPreferencesFactory(contextProvider, scopeProvider);
  }

  /**
   * Can be called directly with an existing context and scope, bypassing the providers entirely.
   */
  public static SecurityPreferences securityPreferences(Context context, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.securityPreferences(context, scope));
  }
}
