/*
 * Builds LiveLocationRecords from a Context and a CoroutineScope by passing both to
 * MatrixModule.INSTANCE and rejecting a null result. get() resolves the two providers again on
 * every call, so whether callers share one instance depends on how this factory is wrapped, not on
 * the factory itself.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.LiveLocationRecords;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_LiveLocationRecordsFactory implements Factory<LiveLocationRecords> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_LiveLocationRecordsFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LiveLocationRecords get() {
    // Java evaluates arguments left to right, so the context provider is asked before the scope
    // provider.
    return liveLocationRecords(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_LiveLocationRecordsFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_LiveLocationRecordsFactory(contextProvider, scopeProvider);
  }

  public static LiveLocationRecords liveLocationRecords(Context context, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.liveLocationRecords(context, scope));
  }
}
