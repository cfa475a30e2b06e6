/*
 * Exposes MatrixModule's backgroundRemover as a Dagger factory that needs no inputs, shared
 * through a lazily created holder instance. Each get invokes the module method again and fails
 * with a NullPointerException on a null result.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.quavilin.pikopop.core.media.BackgroundRemover;

public final class MatrixModule_BackgroundRemoverFactory implements Factory<BackgroundRemover> {
  @Override
  public BackgroundRemover get() {
    return backgroundRemover();
  }

  public static MatrixModule_BackgroundRemoverFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BackgroundRemover backgroundRemover() {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.backgroundRemover());
  }

  private static final class InstanceHolder {
    static final MatrixModule_BackgroundRemoverFactory INSTANCE = new MatrixModule_BackgroundRemoverFactory();
  }
}
