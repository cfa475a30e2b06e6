/*
 * Builds a StickerRenderer from a BackgroundRemover through the MatrixModule singleton. get
 * neither caches the renderer nor the remover, so whether callers share instances depends on how
 * the remover provider and this binding are scoped.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.media.BackgroundRemover;
import de.quavilin.pikopop.core.media.StickerRenderer;

public final class MatrixModule_StickerRendererFactory implements Factory<StickerRenderer> {
  private final Provider<BackgroundRemover> removerProvider;

  private MatrixModule_StickerRendererFactory(Provider<BackgroundRemover> removerProvider) {
    this.removerProvider = removerProvider;
  }

  @Override
  public StickerRenderer get() {
    return stickerRenderer(removerProvider.get());
  }

  public static MatrixModule_StickerRendererFactory create(
      Provider<BackgroundRemover> removerProvider) {
    return new MatrixModule_StickerRendererFactory(removerProvider);
  }

  public static StickerRenderer stickerRenderer(BackgroundRemover remover) {
    // A null renderer from the module is turned into an exception here, so it never reaches a
    // caller.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.stickerRenderer(remover));
  }
}
