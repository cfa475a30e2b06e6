/*
 * Supplies a HomeserverResolver that MatrixModule builds from an OkHttpClient. Each get pulls the
 * client from the stored provider and passes it through the static homeserverResolver method.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver;

import okhttp3.OkHttpClient;

public final class MatrixModule_HomeserverResolverFactory implements Factory<HomeserverResolver> {
  private final Provider<OkHttpClient> clientProvider;

  private MatrixModule_HomeserverResolverFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public HomeserverResolver get() {
    return homeserverResolver(clientProvider.get());
  }

  public static MatrixModule_HomeserverResolverFactory create(Provider<OkHttpClient> clientProvider) {
    return new MatrixModule_HomeserverResolverFactory(clientProvider);
  }

  public static HomeserverResolver homeserverResolver(OkHttpClient client) {
    // Fails with a NullPointerException when the module returns null, so this factory never hands
    // out a null resolver.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.homeserverResolver(client));
  }
}
