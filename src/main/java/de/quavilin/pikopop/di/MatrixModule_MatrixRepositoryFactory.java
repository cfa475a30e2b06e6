/*
 * Builds the MatrixRepository, which the live-location, sync and media factories here take as
 * input. Its inputs are store paths, the session store, a homeserver resolver, pack preferences,
 * an OkHttpClient, a CoroutineScope and the Context, all handed to
 * MatrixModule.INSTANCE.matrixRepository. get() resolves every provider eagerly, in that order,
 * each time it runs, so each dependency must be resolvable before the repository can be made. The
 * factory caches nothing, so a single shared repository can only come from how this factory is
 * wrapped, and a null module result becomes an exception.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.PackPreferences;
import de.quavilin.pikopop.core.matrix.SessionStore;
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver;
import de.quavilin.pikopop.core.matrix.rust.MatrixStorePaths;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

public final class MatrixModule_MatrixRepositoryFactory implements Factory<MatrixRepository> {
  private final Provider<MatrixStorePaths> pathsProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<HomeserverResolver> resolverProvider;

  private final Provider<PackPreferences> packPreferencesProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<Context> contextProvider;

  private MatrixModule_MatrixRepositoryFactory(Provider<MatrixStorePaths> pathsProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<HomeserverResolver> resolverProvider,
      Provider<PackPreferences> packPreferencesProvider, Provider<OkHttpClient> httpClientProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Context> contextProvider) {
    this.pathsProvider = pathsProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.resolverProvider = resolverProvider;
    this.packPreferencesProvider = packPreferencesProvider;
    this.httpClientProvider = httpClientProvider;
    this.scopeProvider = scopeProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MatrixRepository get() {
    // All seven providers are called before the module is reached. A provider that throws, for
    // example because its own construction fails, stops the repository build at that point.
    return matrixRepository(pathsProvider.get(), sessionStoreProvider.get(), resolverProvider.get(), packPreferencesProvider.get(), httpClientProvider.get(), scopeProvider.get(), contextProvider.get());
  }

  public static MatrixModule_MatrixRepositoryFactory create(
      Provider<MatrixStorePaths> pathsProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<HomeserverResolver> resolverProvider,
      Provider<PackPreferences> packPreferencesProvider,
      Provider<OkHttpClient> httpClientProvider, Provider<CoroutineScope> scopeProvider,
      Provider<Context> contextProvider) {
    return new MatrixModule_MatrixRepositoryFactory(pathsProvider, sessionStoreProvider, resolverProvider, packPreferencesProvider, httpClientProvider, scopeProvider, contextProvider);
  }

  /**
   * Static form for callers that hold all seven instances; it skips the providers but keeps the
   * null check.
   */
  public static MatrixRepository matrixRepository(MatrixStorePaths paths, SessionStore store,
      HomeserverResolver resolver, PackPreferences packPreferences, OkHttpClient httpClient,
      CoroutineScope scope, Context context) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.matrixRepository(paths, store, resolver, packPreferences, httpClient, scope, context));
  }
}
