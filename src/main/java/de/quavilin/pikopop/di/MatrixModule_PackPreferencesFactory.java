/*
 * Produces PackPreferences by taking an Android Context and a CoroutineScope from providers and
 * passing them to MatrixModule.INSTANCE.packPreferences. get resolves both dependencies on every
 * call and keeps no result, so each call runs the module method again.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PackPreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_PackPreferencesFactory implements Factory<PackPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_PackPreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PackPreferences get() {
    return packPreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_PackPreferencesFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_PackPreferencesFactory(contextProvider, scopeProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so null is
   * never handed onward as a dependency.
   */
  public static PackPreferences packPreferences(Context context, CoroutineScope appScope) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.packPreferences(context, appScope));
  }
}
