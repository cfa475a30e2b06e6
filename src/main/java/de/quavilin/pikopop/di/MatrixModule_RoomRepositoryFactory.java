/*
 * Produces a RoomRepository by fetching a MatrixRepository from its provider and passing it to
 * MatrixModule.INSTANCE.roomRepository. get and the static roomRepository reach the same module
 * call; get just resolves the repository first.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.RoomRepository;

public final class MatrixModule_RoomRepositoryFactory implements Factory<RoomRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_RoomRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RoomRepository get() {
    // The provider is asked again on each call, and this factory caches no built repository.
    return roomRepository(repositoryProvider.get());
  }

  public static MatrixModule_RoomRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_RoomRepositoryFactory(repositoryProvider);
  }

  public static RoomRepository roomRepository(MatrixRepository repository) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.roomRepository(repository));
  }
}
