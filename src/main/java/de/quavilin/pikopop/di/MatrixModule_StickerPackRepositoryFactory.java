/*
 * Supplies a StickerPackRepository to the dependency graph by handing a MatrixRepository to the
 * MatrixModule singleton's stickerPackRepository method. create stores the provider once, and
 * every get call resolves the MatrixRepository again before building.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.StickerPackRepository;

public final class MatrixModule_StickerPackRepositoryFactory implements Factory<StickerPackRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_StickerPackRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StickerPackRepository get() {
    return stickerPackRepository(repositoryProvider.get());
  }

  public static MatrixModule_StickerPackRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_StickerPackRepositoryFactory(repositoryProvider);
  }

  public static StickerPackRepository stickerPackRepository(MatrixRepository repository) {
    // If the module method returns null, checkNotNullFromProvides throws instead of passing null
    // to the requester.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.stickerPackRepository(repository));
  }
}
