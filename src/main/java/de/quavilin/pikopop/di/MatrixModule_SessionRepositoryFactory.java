/*
 * Produces a SessionRepository by passing the MatrixRepository from its provider to
 * MatrixModule.INSTANCE.sessionRepository. The instance path, create followed by get, and the
 * static sessionRepository both lead to the same module call and the same null check.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class MatrixModule_SessionRepositoryFactory implements Factory<SessionRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_SessionRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SessionRepository get() {
    // No result is kept between calls, so every get runs the module method again with a newly
    // requested repository.
    return sessionRepository(repositoryProvider.get());
  }

  public static MatrixModule_SessionRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_SessionRepositoryFactory(repositoryProvider);
  }

  public static SessionRepository sessionRepository(MatrixRepository client) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.sessionRepository(client));
  }
}
