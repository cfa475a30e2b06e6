/*
 * Supplies a CatchUpSync built from a MatrixRepository. get reads the repository provider on each
 * call and passes the result to catchUpSync, which delegates to MatrixModule.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.sync.CatchUpSync;

public final class MatrixModule_CatchUpSyncFactory implements Factory<CatchUpSync> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_CatchUpSyncFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CatchUpSync get() {
    return catchUpSync(repositoryProvider.get());
  }

  public static MatrixModule_CatchUpSyncFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_CatchUpSyncFactory(repositoryProvider);
  }

  public static CatchUpSync catchUpSync(MatrixRepository repository) {
    // A null from the module method is turned into a NullPointerException here rather than handed
    // on to the rest of Dagger's graph.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.catchUpSync(repository));
  }
}
