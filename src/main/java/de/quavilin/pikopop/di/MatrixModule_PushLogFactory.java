/*
 * Provides a PushLog that MatrixModule.INSTANCE.pushLog builds from an Android Context and a
 * CoroutineScope. get resolves the context first and the scope second. It then delegates to the
 * static pushLog, which checks the module result for null before returning it.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PushLog;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_PushLogFactory implements Factory<PushLog> {
  private final Provider<Context> contextProvider;

  /**
   * Feeds the appScope parameter of pushLog.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_PushLogFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PushLog get() {
    return pushLog(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_PushLogFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_PushLogFactory(contextProvider, scopeProvider);
  }

  public static PushLog pushLog(Context context, CoroutineScope appScope) {
    // A null from the module method raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushLog(context, appScope));
  }
}
