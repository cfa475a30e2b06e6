/*
 * Creates the OutboxStore from the Context and a CoroutineScope through MatrixModule.INSTANCE. It
 * follows the same steps as the other factories here: resolve the providers, call the module, then
 * check for null.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.outbox.OutboxStore;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_OutboxStoreFactory implements Factory<OutboxStore> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_OutboxStoreFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public OutboxStore get() {
    // The context is resolved before the scope because Java evaluates arguments left to right. No
    // value is held between calls, and a null store from the module throws.
    return outboxStore(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_OutboxStoreFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_OutboxStoreFactory(contextProvider, scopeProvider);
  }

  public static OutboxStore outboxStore(Context context, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.outboxStore(context, scope));
  }
}
