/*
 * Collects the set of LocalDataWiper objects that MatrixModule.INSTANCE builds from the app
 * Context, store paths, outbox, image loader, chat background and timeline preferences,
 * live-location records and push log. get() resolves seven of the eight providers eagerly. It
 * wraps the ImageLoader provider in DoubleCheck.lazy instead, so the image loader is only created
 * when something first reads that Lazy, and the Lazy then reuses it. The returned Set is whatever
 * the module builds, and a null set is rejected by the Preconditions check.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import coil3.ImageLoader;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.LocalDataWiper;
import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences;
import de.quavilin.pikopop.core.matrix.LiveLocationRecords;
import de.quavilin.pikopop.core.matrix.PushLog;
import de.quavilin.pikopop.core.matrix.TimelinePreferences;
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore;
import de.quavilin.pikopop.core.matrix.rust.MatrixStorePaths;

import java.util.Set;

public final class MatrixModule_LocalDataWipersFactory implements Factory<Set<LocalDataWiper>> {
  private final Provider<Context> contextProvider;

  private final Provider<MatrixStorePaths> pathsProvider;

  private final Provider<OutboxStore> outboxProvider;

  /**
   * get() does not resolve this provider itself. It is wrapped in DoubleCheck.lazy, so resolving
   * it waits until the Lazy is first read.
   */
  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<ChatBackgroundPreferences> chatBackgroundProvider;

  private final Provider<TimelinePreferences> timelinePreferencesProvider;

  private final Provider<LiveLocationRecords> liveLocationRecordsProvider;

  private final Provider<PushLog> pushLogProvider;

  private MatrixModule_LocalDataWipersFactory(Provider<Context> contextProvider,
      Provider<MatrixStorePaths> pathsProvider, Provider<OutboxStore> outboxProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<ChatBackgroundPreferences> chatBackgroundProvider,
      Provider<TimelinePreferences> timelinePreferencesProvider,
      Provider<LiveLocationRecords> liveLocationRecordsProvider, Provider<PushLog> pushLogProvider) {
    this.contextProvider = contextProvider;
    this.pathsProvider = pathsProvider;
    this.outboxProvider = outboxProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.chatBackgroundProvider = chatBackgroundProvider;
    this.timelinePreferencesProvider = timelinePreferencesProvider;
    this.liveLocationRecordsProvider = liveLocationRecordsProvider;
    this.pushLogProvider = pushLogProvider;
  }

  @Override
  public Set<LocalDataWiper> get() {
    // DoubleCheck.lazy returns a Lazy that calls imageLoaderProvider.get() at most once, on its
    // first get(), under double-checked locking, and caches the result. A new Lazy is made on
    // every call here, so wiper sets from two separate get() calls do not share that cache.
    return localDataWipers(contextProvider.get(), pathsProvider.get(), outboxProvider.get(), DoubleCheck.lazy(imageLoaderProvider), chatBackgroundProvider.get(), timelinePreferencesProvider.get(), liveLocationRecordsProvider.get(), pushLogProvider.get());
  }

  public static MatrixModule_LocalDataWipersFactory create(Provider<Context> contextProvider,
      Provider<MatrixStorePaths> pathsProvider, Provider<OutboxStore> outboxProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<ChatBackgroundPreferences> chatBackgroundProvider,
      Provider<TimelinePreferences> timelinePreferencesProvider,
      Provider<LiveLocationRecords> liveLocationRecordsProvider, Provider<PushLog> pushLogProvider) {
    return new MatrixModule_LocalDataWipersFactory(contextProvider, pathsProvider, outboxProvider, imageLoaderProvider, chatBackgroundProvider, timelinePreferencesProvider, liveLocationRecordsProvider, pushLogProvider);
  }

  /**
   * Takes a Lazy<ImageLoader> rather than an ImageLoader, so a caller using this static method
   * directly must supply its own Lazy wrapper.
   */
  public static Set<LocalDataWiper> localDataWipers(Context context, MatrixStorePaths paths,
      OutboxStore outbox, Lazy<ImageLoader> imageLoader,
      ChatBackgroundPreferences chatBackgroundPreferences,
      TimelinePreferences timelinePreferences, LiveLocationRecords records, PushLog pushLog) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.localDataWipers(context, paths, outbox, imageLoader, chatBackgroundPreferences, timelinePreferences, records, pushLog));
  }
}
