/*
 * Derives a SecurityRepository from the MatrixRepository through
 * MatrixModule.INSTANCE.securityRepository. create stores the repository provider. Each get asks
 * it for a repository and delegates to the static securityRepository, which checks the module's
 * result for null.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.SecurityRepository;

public final class MatrixModule_SecurityRepositoryFactory implements Factory<SecurityRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_SecurityRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SecurityRepository get() {
    return securityRepository(repositoryProvider.get());
  }

  public static MatrixModule_SecurityRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    // create does not check its argument, so a null provider shows up only as a
    // NullPointerException when get runs.
    return new MatrixModule_SecurityRepositoryFactory(repositoryProvider);
  }

  public static SecurityRepository securityRepository(MatrixRepository client) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.securityRepository(client));
  }
}
