/*
 * Constructs RoomListViewModel from three dependencies: a SessionRepository, a RoomRepository and
 * a PresenceRepository. create stores a provider for each. Each get call resolves all three and
 * passes them to newInstance, which calls the constructor directly, so nothing is cached and every
 * get yields a new view model. The static newInstance can also be called with repositories that
 * are already resolved.
 */
package de.quavilin.pikopop.feature.rooms;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PresenceRepository;
import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class RoomListViewModel_Factory implements Factory<RoomListViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<PresenceRepository> presenceRepositoryProvider;

  private RoomListViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceRepository> presenceRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.presenceRepositoryProvider = presenceRepositoryProvider;
  }

  @Override
  public RoomListViewModel get() {
    // The providers run left to right: session, then room, then presence. An exception from an
    // earlier one stops the call before later providers are asked.
    return newInstance(sessionRepositoryProvider.get(), roomRepositoryProvider.get(), presenceRepositoryProvider.get());
  }

  public static RoomListViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceRepository> presenceRepositoryProvider) {
    return new RoomListViewModel_Factory(sessionRepositoryProvider, roomRepositoryProvider, presenceRepositoryProvider);
  }

  /**
   * The parameter order must match the constructor's order. The method adds no null check of its
   * own, so any null argument reaches the constructor unchanged.
   */
  public static RoomListViewModel newInstance(SessionRepository sessionRepository,
      RoomRepository roomRepository, PresenceRepository presenceRepository) {
    return new RoomListViewModel(sessionRepository, roomRepository, presenceRepository);
  }
}
