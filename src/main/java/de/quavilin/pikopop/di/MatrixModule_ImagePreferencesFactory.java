/*
 * Supplies ImagePreferences by passing a Context and a CoroutineScope from the stored providers to
 * MatrixModule's imagePreferences method. These are the same two inputs that the appearance,
 * auto-save and chat background preference factories take.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.ImagePreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_ImagePreferencesFactory implements Factory<ImagePreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_ImagePreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ImagePreferences get() {
    return imagePreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_ImagePreferencesFactory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_ImagePreferencesFactory(contextProvider, scopeProvider);
  }

  public static ImagePreferences imagePreferences(Context context, CoroutineScope scope) {
    // A module call that returns null throws a NullPointerException here. The factory holds only
    // providers, so every get call reaches the module again.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.imagePreferences(context, scope));
  }
}
