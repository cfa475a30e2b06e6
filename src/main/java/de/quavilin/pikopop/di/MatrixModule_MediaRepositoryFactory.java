/*
 * Produces a MediaRepository from the MatrixRepository through
 * MatrixModule.INSTANCE.mediaRepository, so media access is built on whichever repository the
 * provider yields.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.MediaRepository;

public final class MatrixModule_MediaRepositoryFactory implements Factory<MediaRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_MediaRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MediaRepository get() {
    // The repository provider is asked on every get(). The factory holds no result, and a null
    // from the module throws inside mediaRepository.
    return mediaRepository(repositoryProvider.get());
  }

  public static MatrixModule_MediaRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_MediaRepositoryFactory(repositoryProvider);
  }

  public static MediaRepository mediaRepository(MatrixRepository repository) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.mediaRepository(repository));
  }
}
