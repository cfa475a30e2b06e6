/*
 * Supplies the Coil ImageLoader that MatrixModule builds from a Context and a MatrixRepository.
 * Each get reads both providers, context first, and passes them to the static imageLoader method.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import coil3.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;

public final class MatrixModule_ImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_ImageLoaderFactory(Provider<Context> contextProvider,
      Provider<MatrixRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ImageLoader get() {
    return imageLoader(contextProvider.get(), repositoryProvider.get());
  }

  public static MatrixModule_ImageLoaderFactory create(Provider<Context> contextProvider,
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_ImageLoaderFactory(contextProvider, repositoryProvider);
  }

  public static ImageLoader imageLoader(Context context, MatrixRepository repository) {
    // The ImageLoader is returned as the module built it, and a null result throws a
    // NullPointerException. Nothing is cached here, so every get calls the module again.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.imageLoader(context, repository));
  }
}
