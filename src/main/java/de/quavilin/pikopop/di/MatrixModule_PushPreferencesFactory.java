/*
 * Builds PushPreferences from a Context and a CoroutineScope through
 * MatrixModule.INSTANCE.pushPreferences. create wraps the two providers. get pulls one value from
 * each on every call and passes them on, so the factory itself never keeps a built
 * PushPreferences.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PushPreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_PushPreferencesFactory implements Factory<PushPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_PushPreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PushPreferences get() {
    return pushPreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_PushPreferencesFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_PushPreferencesFactory(contextProvider, scopeProvider);
  }

  public static PushPreferences pushPreferences(Context context, CoroutineScope appScope) {
    // Passing the module result through checkNotNullFromProvides turns a null into a
    // NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushPreferences(context, appScope));
  }
}
