/*
 * Builds a SessionStore from an Android Context and a CoroutineScope through
 * MatrixModule.INSTANCE.sessionStore. get fetches the context before the scope, because Java
 * evaluates call arguments left to right. It then delegates to the static sessionStore, which
 * checks what the module returns for null.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.SessionStore;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_SessionStoreFactory implements Factory<SessionStore> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_SessionStoreFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public SessionStore get() {
    return sessionStore(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_SessionStoreFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    // The constructor is private, so this is the only way to get an instance of the factory.
    return new MatrixModule_SessionStoreFactory(contextProvider, scopeProvider);
  }

  public static SessionStore sessionStore(Context context, CoroutineScope appScope) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.sessionStore(context, appScope));
  }
}
