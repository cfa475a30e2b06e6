/*
 * Derives MatrixStorePaths from the Context alone through MatrixModule.INSTANCE. Both the
 * repository and the local data wipers take paths of this type as input.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.rust.MatrixStorePaths;

public final class MatrixModule_MatrixStorePathsFactory implements Factory<MatrixStorePaths> {
  private final Provider<Context> contextProvider;

  private MatrixModule_MatrixStorePathsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MatrixStorePaths get() {
    // Resolves the context on each call; a null paths object from the module becomes an exception.
    return matrixStorePaths(contextProvider.get());
  }

  public static MatrixModule_MatrixStorePathsFactory create(Provider<Context> contextProvider) {
    return new MatrixModule_MatrixStorePathsFactory(contextProvider);
  }

  public static MatrixStorePaths matrixStorePaths(Context context) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.matrixStorePaths(context));
  }
}
