/*
 * Creates a MediaSaver from the Context by delegating to MatrixModule.INSTANCE and rejecting a
 * null result.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.media.MediaSaver;

public final class MatrixModule_MediaSaverFactory implements Factory<MediaSaver> {
  private final Provider<Context> contextProvider;

  private MatrixModule_MediaSaverFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaSaver get() {
    return mediaSaver(contextProvider.get());
  }

  public static MatrixModule_MediaSaverFactory create(Provider<Context> contextProvider) {
    return new MatrixModule_MediaSaverFactory(contextProvider);
  }

  /**
   * Static path for callers that already hold a Context. It makes the same module call and null
   * check as get(), which fetches the context again each time.
   */
  public static MediaSaver mediaSaver(Context context) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.mediaSaver(context));
  }
}
