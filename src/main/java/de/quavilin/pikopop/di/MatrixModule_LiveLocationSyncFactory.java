/*
 * Supplies LiveLocationSync by passing the MatrixRepository from its provider to
 * MatrixModule.INSTANCE.liveLocationSync. The factory holds only that provider and asks the module
 * again on each get().
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.livelocation.LiveLocationSync;

public final class MatrixModule_LiveLocationSyncFactory implements Factory<LiveLocationSync> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_LiveLocationSyncFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LiveLocationSync get() {
    return liveLocationSync(repositoryProvider.get());
  }

  public static MatrixModule_LiveLocationSyncFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_LiveLocationSyncFactory(repositoryProvider);
  }

  /**
   * Can be called directly when a repository is already at hand. A null from the module raises an
   * exception here.
   */
  public static LiveLocationSync liveLocationSync(MatrixRepository repository) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.liveLocationSync(repository));
  }
}
