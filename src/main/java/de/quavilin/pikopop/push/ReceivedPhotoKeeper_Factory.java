/*
 * Builds ReceivedPhotoKeeper instances for Dagger, holding one provider per constructor dependency
 * and resolving all four afresh on each get call, so every call constructs a new keeper.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.AutoSavePreferences;
import de.quavilin.pikopop.core.matrix.MediaRepository;
import de.quavilin.pikopop.core.media.MediaSaver;

public final class ReceivedPhotoKeeper_Factory implements Factory<ReceivedPhotoKeeper> {
  private final Provider<MediaRepository> mediaProvider;

  private final Provider<MediaSaver> saverProvider;

  private final Provider<AutoSavePreferences> preferencesProvider;

  private final Provider<PushClock> clockProvider;

  private ReceivedPhotoKeeper_Factory(Provider<MediaRepository> mediaProvider,
      Provider<MediaSaver> saverProvider, Provider<AutoSavePreferences> preferencesProvider,
      Provider<PushClock> clockProvider) {
    this.mediaProvider = mediaProvider;
    this.saverProvider = saverProvider;
    this.preferencesProvider = preferencesProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public ReceivedPhotoKeeper get() {
    // Providers are queried in constructor order (media, saver, preferences, clock) because Java
    // evaluates arguments left to right; a provider that throws stops construction before the
    // keeper exists.
    return newInstance(mediaProvider.get(), saverProvider.get(), preferencesProvider.get(), clockProvider.get());
  }

  /**
   * This is the only way to obtain the factory, since its constructor is private.
   */
  public static ReceivedPhotoKeeper_Factory create(Provider<MediaRepository> mediaProvider,
      Provider<MediaSaver> saverProvider, Provider<AutoSavePreferences> preferencesProvider,
      Provider<PushClock> clockProvider) {
    return new ReceivedPhotoKeeper_Factory(mediaProvider, saverProvider, preferencesProvider, clockProvider);
  }

  /**
   * Lets code that already holds the four dependencies build a keeper directly, without going
   * through providers.
   */
  public static ReceivedPhotoKeeper newInstance(MediaRepository media, MediaSaver saver,
      AutoSavePreferences preferences, PushClock clock) {
    return new ReceivedPhotoKeeper(media, saver, preferences, clock);
  }
}
