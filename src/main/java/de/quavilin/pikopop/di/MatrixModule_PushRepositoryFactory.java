/*
 * Derives a PushRepository from the MatrixRepository. get fetches the repository from its one
 * provider and passes it to MatrixModule.INSTANCE.pushRepository, whose result is checked for
 * null.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.PushRepository;

public final class MatrixModule_PushRepositoryFactory implements Factory<PushRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_PushRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PushRepository get() {
    return pushRepository(repositoryProvider.get());
  }

  public static MatrixModule_PushRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_PushRepositoryFactory(repositoryProvider);
  }

  /**
   * Usable without a factory instance when a MatrixRepository is already at hand.
   */
  public static PushRepository pushRepository(MatrixRepository client) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushRepository(client));
  }
}
