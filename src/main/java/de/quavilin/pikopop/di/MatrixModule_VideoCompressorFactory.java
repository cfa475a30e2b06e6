/*
 * Supplies a VideoCompressor built by the MatrixModule singleton from an Android Context. get
 * resolves the context from its provider on every call and does not keep the compressor it gets
 * back.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.media.VideoCompressor;

public final class MatrixModule_VideoCompressorFactory implements Factory<VideoCompressor> {
  private final Provider<Context> contextProvider;

  private MatrixModule_VideoCompressorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoCompressor get() {
    return videoCompressor(contextProvider.get());
  }

  public static MatrixModule_VideoCompressorFactory create(Provider<Context> contextProvider) {
    return new MatrixModule_VideoCompressorFactory(contextProvider);
  }

  public static VideoCompressor videoCompressor(Context context) {
    // A null compressor from the module makes checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.videoCompressor(context));
  }
}
