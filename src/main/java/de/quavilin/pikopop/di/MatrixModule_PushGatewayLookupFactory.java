/*
 * Creates a PushGatewayLookup from an OkHttpClient taken from a provider, by way of
 * MatrixModule.INSTANCE.pushGatewayLookup. The factory keeps only the client provider, so each get
 * call fetches a client and runs the module method again.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup;

import okhttp3.OkHttpClient;

public final class MatrixModule_PushGatewayLookupFactory implements Factory<PushGatewayLookup> {
  private final Provider<OkHttpClient> clientProvider;

  private MatrixModule_PushGatewayLookupFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public PushGatewayLookup get() {
    return pushGatewayLookup(clientProvider.get());
  }

  public static MatrixModule_PushGatewayLookupFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new MatrixModule_PushGatewayLookupFactory(clientProvider);
  }

  public static PushGatewayLookup pushGatewayLookup(OkHttpClient client) {
    // A null result from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushGatewayLookup(client));
  }
}
