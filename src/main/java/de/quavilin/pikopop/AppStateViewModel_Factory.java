/*
 * Builds AppStateViewModel instances for the dependency graph. The factory holds one Provider per
 * constructor argument, and create only stores them, so no repository or use case is obtained
 * until get() runs. Each get() then asks all four providers for a value and passes them to
 * newInstance in constructor order.
 */
package de.quavilin.pikopop;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.SecurityRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class AppStateViewModel_Factory implements Factory<AppStateViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<LogoutUseCase> logoutProvider;

  private AppStateViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<LogoutUseCase> logoutProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.logoutProvider = logoutProvider;
  }

  @Override
  public AppStateViewModel get() {
    // Every call resolves all four providers again and constructs a new view model, so the caller
    // never gets a cached instance from this factory; whether the repositories are shared depends
    // only on what each provider returns.
    return newInstance(sessionRepositoryProvider.get(), roomRepositoryProvider.get(), securityRepositoryProvider.get(), logoutProvider.get());
  }

  public static AppStateViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<LogoutUseCase> logoutProvider) {
    return new AppStateViewModel_Factory(sessionRepositoryProvider, roomRepositoryProvider, securityRepositoryProvider, logoutProvider);
  }

  /**
   * Calls the constructor directly with ready values; the parameter order here must match the
   * AppStateViewModel constructor, and get() relies on that same order.
   */
  public static AppStateViewModel newInstance(SessionRepository sessionRepository,
      RoomRepository roomRepository, SecurityRepository securityRepository,
      LogoutUseCase logout) {
    return new AppStateViewModel(sessionRepository, roomRepository, securityRepository, logout);
  }
}
