/*
 * Builds a StickerShelfViewModel whenever the dependency graph asks for one. The factory holds
 * four providers, and each get() call asks every provider for its current value and passes the
 * four values, in constructor order, to newInstance. The constructor is private, so create() is
 * the only way to obtain a factory. newInstance lets a caller that already holds the dependencies
 * build the view model without going through providers.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PackPreferences;
import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.StickerPackRepository;
import de.quavilin.pikopop.core.matrix.StickerShortcuts;

public final class StickerShelfViewModel_Factory implements Factory<StickerShelfViewModel> {
  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<StickerPackRepository> stickerPackRepositoryProvider;

  private final Provider<PackPreferences> preferencesProvider;

  private final Provider<StickerShortcuts> shortcutsProvider;

  private StickerShelfViewModel_Factory(Provider<RoomRepository> roomRepositoryProvider,
      Provider<StickerPackRepository> stickerPackRepositoryProvider,
      Provider<PackPreferences> preferencesProvider,
      Provider<StickerShortcuts> shortcutsProvider) {
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.stickerPackRepositoryProvider = stickerPackRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.shortcutsProvider = shortcutsProvider;
  }

  @Override
  public StickerShelfViewModel get() {
    // Nothing is cached here, so two get() calls construct two separate view models. If any
    // provider throws, no view model is built and the exception leaves get().
    return newInstance(roomRepositoryProvider.get(), stickerPackRepositoryProvider.get(), preferencesProvider.get(), shortcutsProvider.get());
  }

  public static StickerShelfViewModel_Factory create(
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<StickerPackRepository> stickerPackRepositoryProvider,
      Provider<PackPreferences> preferencesProvider,
      Provider<StickerShortcuts> shortcutsProvider) {
    return new StickerShelfViewModel_Factory(roomRepositoryProvider, stickerPackRepositoryProvider, preferencesProvider, shortcutsProvider);
  }

  public static StickerShelfViewModel newInstance(RoomRepository roomRepository,
      StickerPackRepository stickerPackRepository, PackPreferences preferences,
      StickerShortcuts shortcuts) {
    return new StickerShelfViewModel(roomRepository, stickerPackRepository, preferences, shortcuts);
  }
}
