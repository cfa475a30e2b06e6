/*
 * Builds ProfileViewModel for Dagger from five providers: SessionRepository, MediaRepository,
 * SecurityRepository, ProfileRepository and LogoutUseCase. create stores the providers without
 * resolving them. Every get call resolves all five and constructs a new view model, and
 * newInstance performs the same construction for callers holding ready dependencies.
 */
package de.quavilin.pikopop.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.LogoutUseCase;
import de.quavilin.pikopop.core.matrix.MediaRepository;
import de.quavilin.pikopop.core.matrix.ProfileRepository;
import de.quavilin.pikopop.core.matrix.SecurityRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<LogoutUseCase> logoutProvider;

  /**
   * The private constructor keeps create as the only entry point; holding providers instead of
   * values defers building the repositories until a view model is asked for.
   */
  private ProfileViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<LogoutUseCase> logoutProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.logoutProvider = logoutProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Arguments follow the constructor's parameter order, with the LogoutUseCase provider last;
    // reordering the constructor means updating this call and newInstance together.
    return newInstance(sessionRepositoryProvider.get(), mediaRepositoryProvider.get(), securityRepositoryProvider.get(), profileRepositoryProvider.get(), logoutProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<LogoutUseCase> logoutProvider) {
    return new ProfileViewModel_Factory(sessionRepositoryProvider, mediaRepositoryProvider, securityRepositoryProvider, profileRepositoryProvider, logoutProvider);
  }

  /**
   * Takes the dependencies directly, so a caller that already holds all five values can build the
   * view model without any providers.
   */
  public static ProfileViewModel newInstance(SessionRepository sessionRepository,
      MediaRepository mediaRepository, SecurityRepository securityRepository,
      ProfileRepository profileRepository, LogoutUseCase luc) {
    return new ProfileViewModel(sessionRepository, mediaRepository, securityRepository, profileRepository, luc);
  }
}
