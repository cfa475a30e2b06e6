/*
 * Turns a MatrixRepository into a ProfileRepository through
 * MatrixModule.INSTANCE.profileRepository. The factory stores the one provider it gets from
 * create. On each get it fetches the repository and delegates to the static profileRepository,
 * which can also be called on its own with an existing repository.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.ProfileRepository;

public final class MatrixModule_ProfileRepositoryFactory implements Factory<ProfileRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_ProfileRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileRepository get() {
    return profileRepository(repositoryProvider.get());
  }

  public static MatrixModule_ProfileRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_ProfileRepositoryFactory(repositoryProvider);
  }

  public static ProfileRepository profileRepository(MatrixRepository client) {
    // A null from the module method becomes a NullPointerException here instead of a null
    // dependency.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.profileRepository(client));
  }
}
