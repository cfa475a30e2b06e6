/*
 * Builds MediaSettingsViewModel instances from providers of VideoPreferences, AutoSavePreferences
 * and MediaSaver. create stores the three providers, and each get call reads one value from each,
 * in constructor argument order, and passes them to newInstance, which invokes the constructor.
 * newInstance can also be called directly with values already in hand.
 */
package de.quavilin.pikopop.media;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.AutoSavePreferences;
import de.quavilin.pikopop.core.matrix.VideoPreferences;
import de.quavilin.pikopop.core.media.MediaSaver;

public final class MediaSettingsViewModel_Factory implements Factory<MediaSettingsViewModel> {
  private final Provider<VideoPreferences> preferencesProvider;

  private final Provider<AutoSavePreferences> autoSaveProvider;

  private final Provider<MediaSaver> saverProvider;

  private MediaSettingsViewModel_Factory(Provider<VideoPreferences> preferencesProvider,
      Provider<AutoSavePreferences> autoSaveProvider, Provider<MediaSaver> saverProvider) {
    this.preferencesProvider = preferencesProvider;
    this.autoSaveProvider = autoSaveProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public MediaSettingsViewModel get() {
    // Values are fetched on every call, so two get calls yield two view models whose dependencies
    // are shared or distinct according to each provider's scope.
    return newInstance(preferencesProvider.get(), autoSaveProvider.get(), saverProvider.get());
  }

  public static MediaSettingsViewModel_Factory create(
      Provider<VideoPreferences> preferencesProvider,
      Provider<AutoSavePreferences> autoSaveProvider, Provider<MediaSaver> saverProvider) {
    return new MediaSettingsViewModel_Factory(preferencesProvider, autoSaveProvider, saverProvider);
  }

  public static MediaSettingsViewModel newInstance(VideoPreferences preferences,
      AutoSavePreferences autoSavePreferences, MediaSaver saver) {
    return new MediaSettingsViewModel(preferences, autoSavePreferences, saver);
  }
}
