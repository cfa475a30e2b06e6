/*
 * Constructs NewChatViewModel from a SessionRepository and a RoomRepository. create captures
 * providers for both. Each get call resolves them in that order and forwards them to newInstance,
 * which calls the constructor directly, so every get returns a new view model.
 */
package de.quavilin.pikopop.feature.rooms;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class NewChatViewModel_Factory implements Factory<NewChatViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private NewChatViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public NewChatViewModel get() {
    // If the session provider throws, the room provider is never asked, because the arguments are
    // evaluated left to right.
    return newInstance(sessionRepositoryProvider.get(), roomRepositoryProvider.get());
  }

  public static NewChatViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    return new NewChatViewModel_Factory(sessionRepositoryProvider, roomRepositoryProvider);
  }

  /**
   * Takes repositories that are already resolved and adds no null check of its own, unlike the
   * module factories' checkNotNullFromProvides path.
   */
  public static NewChatViewModel newInstance(SessionRepository sessionRepository,
      RoomRepository roomRepository) {
    return new NewChatViewModel(sessionRepository, roomRepository);
  }
}
