/*
 * Builds StickerPickerViewModel instances for injection. create stores providers for
 * StickerPackRepository, StickerShortcuts and PackPreferences. Each get call fetches one of each
 * in that order and passes them to newInstance, which calls the constructor. Nothing is cached, so
 * every get returns a distinct view model.
 */
package de.quavilin.pikopop.feature.sticker;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PackPreferences;
import de.quavilin.pikopop.core.matrix.StickerPackRepository;
import de.quavilin.pikopop.core.matrix.StickerShortcuts;

public final class StickerPickerViewModel_Factory implements Factory<StickerPickerViewModel> {
  private final Provider<StickerPackRepository> repositoryProvider;

  private final Provider<StickerShortcuts> shortcutsProvider;

  private final Provider<PackPreferences> preferencesProvider;

  private StickerPickerViewModel_Factory(
      Provider<StickerPackRepository> repositoryProvider,
      Provider<StickerShortcuts> shortcutsProvider,
      Provider<PackPreferences> preferencesProvider) {
    // The providers are stored once and never replaced, so later gets keep drawing from the same
    // sources.
    this.repositoryProvider = repositoryProvider;
    this.shortcutsProvider = shortcutsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StickerPickerViewModel get() {
    // The arguments are evaluated left to right: repository, then shortcuts, then preferences.
    return newInstance(repositoryProvider.get(), shortcutsProvider.get(), preferencesProvider.get());
  }

  public static StickerPickerViewModel_Factory create(
      Provider<StickerPackRepository> repositoryProvider,
      Provider<StickerShortcuts> shortcutsProvider,
      Provider<PackPreferences> preferencesProvider) {
    return new StickerPickerViewModel_Factory(repositoryProvider, shortcutsProvider, preferencesProvider);
  }

  /**
   * Constructs directly from ready dependencies, bypassing the stored providers; the argument
   * order mirrors get.
   */
  public static StickerPickerViewModel newInstance(StickerPackRepository repository,
      StickerShortcuts shortcuts, PackPreferences preferences) {
    return new StickerPickerViewModel(repository, shortcuts, preferences);
  }
}
