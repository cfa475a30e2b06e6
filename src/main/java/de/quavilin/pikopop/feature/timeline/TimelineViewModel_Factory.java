/*
 * Builds TimelineViewModel instances from fifteen providers. They cover saved state, the Matrix
 * repository, preference stores, image and video compression, media saving, voice playback, read
 * tracking, outgoing messages and location. create() is the only way in and stores the providers.
 * get() then reads each provider once, in the constructor's parameter order, and forwards the
 * values to newInstance, which calls the constructor directly. No result is cached, so every get()
 * produces a new view model.
 */
package de.quavilin.pikopop.feature.timeline;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.AutoSavePreferences;
import de.quavilin.pikopop.core.matrix.ImagePreferences;
import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.SecurityPreferences;
import de.quavilin.pikopop.core.matrix.TimelinePreferences;
import de.quavilin.pikopop.core.matrix.VideoPreferences;
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender;
import de.quavilin.pikopop.core.matrix.push.RoomReadSink;
import de.quavilin.pikopop.core.media.ImageCompressor;
import de.quavilin.pikopop.core.media.MediaSaver;
import de.quavilin.pikopop.core.media.VideoCompressor;
import de.quavilin.pikopop.core.media.VoicePlayback;

public final class TimelineViewModel_Factory implements Factory<TimelineViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MatrixRepository> repositoryProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<OutgoingMessageSender> senderProvider;

  private final Provider<ImagePreferences> imagePreferencesProvider;

  private final Provider<ImageCompressor> compressorProvider;

  private final Provider<VideoPreferences> videoPreferencesProvider;

  private final Provider<VideoCompressor> videoCompressorProvider;

  private final Provider<VoicePlayback> voicePlaybackProvider;

  private final Provider<RoomReadSink> roomReadSinkProvider;

  private final Provider<MediaSaver> mediaSaverProvider;

  private final Provider<TimelinePreferences> timelinePreferencesProvider;

  /**
   * Typed to the concrete PlatformLocationSource, whose own factory in this package needs only a
   * Context.
   */
  private final Provider<PlatformLocationSource> locationSourceProvider;

  private final Provider<LiveLocationLauncher> liveLocationLauncherProvider;

  private final Provider<AutoSavePreferences> autoSavePreferencesProvider;

  /**
   * Only stores references and calls no provider, so creating the factory never constructs any
   * dependency.
   */
  private TimelineViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MatrixRepository> repositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<OutgoingMessageSender> senderProvider,
      Provider<ImagePreferences> imagePreferencesProvider,
      Provider<ImageCompressor> compressorProvider,
      Provider<VideoPreferences> videoPreferencesProvider,
      Provider<VideoCompressor> videoCompressorProvider,
      Provider<VoicePlayback> voicePlaybackProvider,
      Provider<RoomReadSink> roomReadSinkProvider, Provider<MediaSaver> mediaSaverProvider,
      Provider<TimelinePreferences> timelinePreferencesProvider,
      Provider<PlatformLocationSource> locationSourceProvider,
      Provider<LiveLocationLauncher> liveLocationLauncherProvider,
      Provider<AutoSavePreferences> autoSavePreferencesProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.senderProvider = senderProvider;
    this.imagePreferencesProvider = imagePreferencesProvider;
    this.compressorProvider = compressorProvider;
    this.videoPreferencesProvider = videoPreferencesProvider;
    this.videoCompressorProvider = videoCompressorProvider;
    this.voicePlaybackProvider = voicePlaybackProvider;
    this.roomReadSinkProvider = roomReadSinkProvider;
    this.mediaSaverProvider = mediaSaverProvider;
    this.timelinePreferencesProvider = timelinePreferencesProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.liveLocationLauncherProvider = liveLocationLauncherProvider;
    this.autoSavePreferencesProvider = autoSavePreferencesProvider;
  }

  @Override
  public TimelineViewModel get() {
    // The fifteen get() calls follow newInstance's parameter list exactly. Because the fifteen
    // parameter types all differ, swapping two arguments fails to compile unless one type extends
    // another. If any provider throws, the later providers are never asked, and no view model is
    // built.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), securityPreferencesProvider.get(), senderProvider.get(), imagePreferencesProvider.get(), compressorProvider.get(), videoPreferencesProvider.get(), videoCompressorProvider.get(), voicePlaybackProvider.get(), roomReadSinkProvider.get(), mediaSaverProvider.get(), timelinePreferencesProvider.get(), locationSourceProvider.get(), liveLocationLauncherProvider.get(), autoSavePreferencesProvider.get());
  }

  /**
   * Takes the providers in the same order as the constructor and newInstance. Adding a dependency
   * means extending the fields, the constructor, this method and newInstance, and placing the new
   * get() call at the matching position.
   */
  public static TimelineViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MatrixRepository> repositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<OutgoingMessageSender> senderProvider,
      Provider<ImagePreferences> imagePreferencesProvider,
      Provider<ImageCompressor> compressorProvider,
      Provider<VideoPreferences> videoPreferencesProvider,
      Provider<VideoCompressor> videoCompressorProvider,
      Provider<VoicePlayback> voicePlaybackProvider,
      Provider<RoomReadSink> roomReadSinkProvider, Provider<MediaSaver> mediaSaverProvider,
      Provider<TimelinePreferences> timelinePreferencesProvider,
      Provider<PlatformLocationSource> locationSourceProvider,
      Provider<LiveLocationLauncher> liveLocationLauncherProvider,
      Provider<AutoSavePreferences> autoSavePreferencesProvider) {
    return new TimelineViewModel_Factory(savedStateHandleProvider, repositoryProvider, securityPreferencesProvider, senderProvider, imagePreferencesProvider, compressorProvider, videoPreferencesProvider, videoCompressorProvider, voicePlaybackProvider, roomReadSinkProvider, mediaSaverProvider, timelinePreferencesProvider, locationSourceProvider, liveLocationLauncherProvider, autoSavePreferencesProvider);
  }

  /**
   * Lets a caller that already holds all fifteen objects build the view model without providers.
   * It adds no checks of its own, so every argument, null included, reaches the TimelineViewModel
   * constructor unchanged.
   */
  public static TimelineViewModel newInstance(SavedStateHandle savedStateHandle,
      MatrixRepository repository, SecurityPreferences securityPreferences,
      OutgoingMessageSender sender, ImagePreferences imagePreferences,
      ImageCompressor compressor, VideoPreferences videoPreferences,
      VideoCompressor videoCompressor, VoicePlayback voicePlayback, RoomReadSink roomReadSink,
      MediaSaver mediaSaver, TimelinePreferences timelinePreferences,
      PlatformLocationSource locationSource, LiveLocationLauncher liveLocationLauncher,
      AutoSavePreferences autoSavePreferences) {
    return new TimelineViewModel(savedStateHandle, repository, securityPreferences, sender, imagePreferences, compressor, videoPreferences, videoCompressor, voicePlayback, roomReadSink, mediaSaver, timelinePreferences, locationSource, liveLocationLauncher, autoSavePreferences);
  }
}
