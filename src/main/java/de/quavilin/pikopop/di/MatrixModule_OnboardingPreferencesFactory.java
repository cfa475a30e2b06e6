/*
 * Builds OnboardingPreferences from the Context and a CoroutineScope through
 * MatrixModule.INSTANCE. These are the same two inputs used for the live-location records and the
 * outbox store. get() resolves both providers on each call and keeps nothing.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.OnboardingPreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_OnboardingPreferencesFactory implements Factory<OnboardingPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_OnboardingPreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public OnboardingPreferences get() {
    return onboardingPreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_OnboardingPreferencesFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_OnboardingPreferencesFactory(contextProvider, scopeProvider);
  }

  /**
   * Throws instead of returning null if the module yields no preferences. Callers that hold both
   * inputs can call this directly and skip the providers.
   */
  public static OnboardingPreferences onboardingPreferences(Context context, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.onboardingPreferences(context, scope));
  }
}
