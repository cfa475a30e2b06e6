/*
 * Exposes MatrixModule's imageCompressor as a Dagger factory that needs no inputs.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.quavilin.pikopop.core.media.ImageCompressor;

public final class MatrixModule_ImageCompressorFactory implements Factory<ImageCompressor> {
  @Override
  public ImageCompressor get() {
    return imageCompressor();
  }

  public static MatrixModule_ImageCompressorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ImageCompressor imageCompressor() {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.imageCompressor());
  }

  private static final class InstanceHolder {
    /**
     * There is one shared factory, created on the first create call through class-holder
     * initialization. Each get still calls the module method and rejects null.
     */
    static final MatrixModule_ImageCompressorFactory INSTANCE = new MatrixModule_ImageCompressorFactory();
  }
}
