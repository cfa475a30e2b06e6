/*
 * Creates a PushGatewayProbe by fetching an OkHttpClient and passing it to
 * MatrixModule.INSTANCE.pushGatewayProbe. It has the same shape as the PushGatewayLookup factory
 * and takes the same client type, but calls a different module method.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe;

import okhttp3.OkHttpClient;

public final class MatrixModule_PushGatewayProbeFactory implements Factory<PushGatewayProbe> {
  private final Provider<OkHttpClient> clientProvider;

  private MatrixModule_PushGatewayProbeFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public PushGatewayProbe get() {
    return pushGatewayProbe(clientProvider.get());
  }

  public static MatrixModule_PushGatewayProbeFactory create(
      Provider<OkHttpClient> clientProvider) {
    // The constructor is private, so this is the only way to build instances.
    return new MatrixModule_PushGatewayProbeFactory(clientProvider);
  }

  public static PushGatewayProbe pushGatewayProbe(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushGatewayProbe(client));
  }
}
