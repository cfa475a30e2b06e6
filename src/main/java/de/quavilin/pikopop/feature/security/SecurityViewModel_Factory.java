/*
 * Builds SecurityViewModel instances from three providers held since create. Each get call fetches
 * a SessionRepository, a SecurityRepository and a SecurityPreferences, in that order, and passes
 * them to newInstance, which calls the constructor. The factory itself holds no other state, so
 * the providers alone decide whether dependencies are shared or fresh.
 */
package de.quavilin.pikopop.feature.security;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.SecurityPreferences;
import de.quavilin.pikopop.core.matrix.SecurityRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class SecurityViewModel_Factory implements Factory<SecurityViewModel> {
  /**
   * The three provider fields are final and set once in the private constructor, so create is the
   * only way to obtain a factory.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<SecurityPreferences> preferencesProvider;

  private SecurityViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<SecurityPreferences> preferencesProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SecurityViewModel get() {
    // A new view model results on every call, even when the providers return the same dependency
    // objects each time.
    return newInstance(sessionRepositoryProvider.get(), securityRepositoryProvider.get(), preferencesProvider.get());
  }

  public static SecurityViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<SecurityPreferences> preferencesProvider) {
    return new SecurityViewModel_Factory(sessionRepositoryProvider, securityRepositoryProvider, preferencesProvider);
  }

  /**
   * The constructor arguments follow the same order as the providers: session repository, security
   * repository, preferences.
   */
  public static SecurityViewModel newInstance(SessionRepository sessionRepository,
      SecurityRepository securityRepository, SecurityPreferences preferences) {
    return new SecurityViewModel(sessionRepository, securityRepository, preferences);
  }
}
