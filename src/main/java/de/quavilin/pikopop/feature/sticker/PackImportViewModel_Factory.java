/*
 * Builds PackImportViewModel instances for injection. create stores a MediaRepository provider and
 * a StickerPackRepository provider. Each get call fetches one of each, media first, and passes
 * them to newInstance, which invokes the constructor. No instance is cached, so repeated get calls
 * yield distinct view models.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MediaRepository;
import de.quavilin.pikopop.core.matrix.StickerPackRepository;

public final class PackImportViewModel_Factory implements Factory<PackImportViewModel> {
  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<StickerPackRepository> stickerPackRepositoryProvider;

  private PackImportViewModel_Factory(Provider<MediaRepository> mediaRepositoryProvider,
      Provider<StickerPackRepository> stickerPackRepositoryProvider) {
    // Fields are assigned once here and never reassigned, so a factory keeps the providers it was
    // created with.
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.stickerPackRepositoryProvider = stickerPackRepositoryProvider;
  }

  @Override
  public PackImportViewModel get() {
    // The arguments are fetched in parameter order: media repository, then sticker pack
    // repository.
    return newInstance(mediaRepositoryProvider.get(), stickerPackRepositoryProvider.get());
  }

  public static PackImportViewModel_Factory create(
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<StickerPackRepository> stickerPackRepositoryProvider) {
    return new PackImportViewModel_Factory(mediaRepositoryProvider, stickerPackRepositoryProvider);
  }

  /**
   * Builds directly from ready dependencies, without going through the stored providers.
   */
  public static PackImportViewModel newInstance(MediaRepository mediaRepository,
      StickerPackRepository stickerPackRepository) {
    return new PackImportViewModel(mediaRepository, stickerPackRepository);
  }
}
