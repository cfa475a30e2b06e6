/*
 * Supplies AutoSavePreferences to Dagger by delegating to MatrixModule. Each get call pulls a
 * Context and a CoroutineScope from the providers, in that order, and hands them to the static
 * autoSavePreferences method.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.AutoSavePreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_AutoSavePreferencesFactory implements Factory<AutoSavePreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_AutoSavePreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AutoSavePreferences get() {
    return autoSavePreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_AutoSavePreferencesFactory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_AutoSavePreferencesFactory(contextProvider, scopeProvider);
  }

  public static AutoSavePreferences autoSavePreferences(Context context, CoroutineScope scope) {
    // A null from the module method throws a NullPointerException at this point. The factory
    // itself stores nothing, so every get call invokes the module method again.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.autoSavePreferences(context, scope));
  }
}
