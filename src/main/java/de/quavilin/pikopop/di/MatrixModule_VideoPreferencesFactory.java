/*
 * Supplies VideoPreferences created by the MatrixModule singleton from an Android Context and a
 * CoroutineScope. The two providers are captured once by create. Each get call resolves the
 * context first and the scope second, then hands both to the static videoPreferences method, which
 * can also be used directly.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.VideoPreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_VideoPreferencesFactory implements Factory<VideoPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_VideoPreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public VideoPreferences get() {
    // No instance is cached here, so repeated get calls invoke the module method each time.
    return videoPreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_VideoPreferencesFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_VideoPreferencesFactory(contextProvider, scopeProvider);
  }

  public static VideoPreferences videoPreferences(Context context, CoroutineScope scope) {
    // checkNotNullFromProvides turns a null return from the module into an exception.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.videoPreferences(context, scope));
  }
}
