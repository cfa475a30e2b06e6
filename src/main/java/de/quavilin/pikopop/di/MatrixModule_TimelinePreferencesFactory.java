/*
 * Builds TimelinePreferences from an Android Context and a CoroutineScope by delegating to the
 * MatrixModule singleton. The factory holds only the two providers. Nothing is cached, so each get
 * call resolves both dependencies and invokes the module method again.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.TimelinePreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_TimelinePreferencesFactory implements Factory<TimelinePreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_TimelinePreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public TimelinePreferences get() {
    // Java evaluates the arguments left to right, so the context provider runs first and the scope
    // provider second.
    return timelinePreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_TimelinePreferencesFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_TimelinePreferencesFactory(contextProvider, scopeProvider);
  }

  public static TimelinePreferences timelinePreferences(Context context, CoroutineScope scope) {
    // A null result from the module method is rejected with an exception rather than returned.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.timelinePreferences(context, scope));
  }
}
