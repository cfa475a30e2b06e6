/*
 * Builds RecoveryViewModel instances for dependency injection. create stores the two providers.
 * Each get call pulls a SecurityRepository and a SecurityPreferences from them and hands both to
 * newInstance, which calls the constructor directly.
 */
package de.quavilin.pikopop.feature.security;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.SecurityPreferences;
import de.quavilin.pikopop.core.matrix.SecurityRepository;

public final class RecoveryViewModel_Factory implements Factory<RecoveryViewModel> {
  private final Provider<SecurityRepository> repositoryProvider;

  private final Provider<SecurityPreferences> preferencesProvider;

  private RecoveryViewModel_Factory(Provider<SecurityRepository> repositoryProvider,
      Provider<SecurityPreferences> preferencesProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public RecoveryViewModel get() {
    // Every call builds a new view model. Java evaluates the arguments left to right, so the
    // repository is fetched before the preferences.
    return newInstance(repositoryProvider.get(), preferencesProvider.get());
  }

  public static RecoveryViewModel_Factory create(
      Provider<SecurityRepository> repositoryProvider,
      Provider<SecurityPreferences> preferencesProvider) {
    return new RecoveryViewModel_Factory(repositoryProvider, preferencesProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model without providers.
   */
  public static RecoveryViewModel newInstance(SecurityRepository repository,
      SecurityPreferences preferences) {
    return new RecoveryViewModel(repository, preferences);
  }
}
