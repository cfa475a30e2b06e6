/*
 * Derives a PresenceRepository from a MatrixRepository. get asks the single provider for the
 * repository and passes it through presenceRepository to MatrixModule.INSTANCE. The factory holds
 * only that provider, so it has no state beyond what create was given.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.PresenceRepository;

public final class MatrixModule_PresenceRepositoryFactory implements Factory<PresenceRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_PresenceRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PresenceRepository get() {
    return presenceRepository(repositoryProvider.get());
  }

  public static MatrixModule_PresenceRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    // No argument check happens here, so a null provider fails only when get runs.
    return new MatrixModule_PresenceRepositoryFactory(repositoryProvider);
  }

  public static PresenceRepository presenceRepository(MatrixRepository client) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.presenceRepository(client));
  }
}
