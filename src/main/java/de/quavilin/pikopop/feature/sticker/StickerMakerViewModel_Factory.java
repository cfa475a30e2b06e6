/*
 * Builds StickerMakerViewModel instances from three providers kept since create. Each get call
 * fetches a MediaRepository, a StickerPackRepository and a StickerRenderer in that order, then
 * passes them to newInstance, which calls the constructor. Whether the renderer or repositories
 * are shared between view models depends entirely on the supplied providers.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MediaRepository;
import de.quavilin.pikopop.core.matrix.StickerPackRepository;
import de.quavilin.pikopop.core.media.StickerRenderer;

public final class StickerMakerViewModel_Factory implements Factory<StickerMakerViewModel> {
  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<StickerPackRepository> stickerPackRepositoryProvider;

  /**
   * Supplies the renderer through a provider like the repositories, so it is only fetched when get
   * runs.
   */
  private final Provider<StickerRenderer> rendererProvider;

  private StickerMakerViewModel_Factory(Provider<MediaRepository> mediaRepositoryProvider,
      Provider<StickerPackRepository> stickerPackRepositoryProvider,
      Provider<StickerRenderer> rendererProvider) {
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.stickerPackRepositoryProvider = stickerPackRepositoryProvider;
    this.rendererProvider = rendererProvider;
  }

  @Override
  public StickerMakerViewModel get() {
    // Each call constructs a fresh view model, and the three dependencies are fetched in parameter
    // order.
    return newInstance(mediaRepositoryProvider.get(), stickerPackRepositoryProvider.get(), rendererProvider.get());
  }

  public static StickerMakerViewModel_Factory create(
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<StickerPackRepository> stickerPackRepositoryProvider,
      Provider<StickerRenderer> rendererProvider) {
    return new StickerMakerViewModel_Factory(mediaRepositoryProvider, stickerPackRepositoryProvider, rendererProvider);
  }

  /**
   * Builds from already resolved dependencies; the parameter order must match the constructor's
   * media, pack, renderer order.
   */
  public static StickerMakerViewModel newInstance(MediaRepository mediaRepository,
      StickerPackRepository stickerPackRepository, StickerRenderer renderer) {
    return new StickerMakerViewModel(mediaRepository, stickerPackRepository, renderer);
  }
}
