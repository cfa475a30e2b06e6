/*
 * Derives a LiveLocationRepository from the MatrixRepository through MatrixModule.INSTANCE. get()
 * resolves the repository provider on each call, and a null result from the module raises an
 * exception instead of being returned.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.LiveLocationRepository;
import de.quavilin.pikopop.core.matrix.MatrixRepository;

public final class MatrixModule_LiveLocationRepositoryFactory implements Factory<LiveLocationRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_LiveLocationRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LiveLocationRepository get() {
    return liveLocationRepository(repositoryProvider.get());
  }

  public static MatrixModule_LiveLocationRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_LiveLocationRepositoryFactory(repositoryProvider);
  }

  /**
   * Throws a NullPointerException through Dagger's Preconditions check if the module method
   * returns null, so callers never receive a null repository.
   */
  public static LiveLocationRepository liveLocationRepository(MatrixRepository repository) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.liveLocationRepository(repository));
  }
}
