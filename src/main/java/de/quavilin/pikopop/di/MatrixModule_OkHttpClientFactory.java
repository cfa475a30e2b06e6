/*
 * Supplies the OkHttpClient from MatrixModule.INSTANCE with no inputs, so a single stateless
 * factory instance serves every caller.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class MatrixModule_OkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return okHttpClient();
  }

  public static MatrixModule_OkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient okHttpClient() {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.okHttpClient());
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, lazily, when create() first touches this class.
   * Each get() still asks the module for a client.
   */
  private static final class InstanceHolder {
    static final MatrixModule_OkHttpClientFactory INSTANCE = new MatrixModule_OkHttpClientFactory();
  }
}
