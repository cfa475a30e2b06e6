/*
 * Supplies AppearancePreferences to Dagger by delegating to MatrixModule's appearancePreferences
 * method. Each get call takes a Context and a CoroutineScope from the stored providers and passes
 * both through, and the static method rejects a null result.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.designsystem.AppearancePreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_AppearancePreferencesFactory implements Factory<AppearancePreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_AppearancePreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppearancePreferences get() {
    return appearancePreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_AppearancePreferencesFactory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_AppearancePreferencesFactory(contextProvider, scopeProvider);
  }

  public static AppearancePreferences appearancePreferences(Context context,
      CoroutineScope scope) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing value fails here instead of later where it is used.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.appearancePreferences(context, scope));
  }
}
