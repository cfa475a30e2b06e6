/*
 * Supplies RoomChannelRelay instances to Dagger from three providers (session repository, room
 * repository and sink), which are resolved anew on each get call.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class RoomChannelRelay_Factory implements Factory<RoomChannelRelay> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<RoomChannelSink> sinkProvider;

  private RoomChannelRelay_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider, Provider<RoomChannelSink> sinkProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.sinkProvider = sinkProvider;
  }

  @Override
  public RoomChannelRelay get() {
    // Each call builds a new relay; whether the three dependencies are shared between relays is
    // decided by the providers, not here.
    return newInstance(sessionRepositoryProvider.get(), roomRepositoryProvider.get(), sinkProvider.get());
  }

  /**
   * Wraps the providers without resolving them, so nothing is built until get runs.
   */
  public static RoomChannelRelay_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider, Provider<RoomChannelSink> sinkProvider) {
    return new RoomChannelRelay_Factory(sessionRepositoryProvider, roomRepositoryProvider, sinkProvider);
  }

  /**
   * Direct construction path that bypasses the providers.
   */
  public static RoomChannelRelay newInstance(SessionRepository sessionRepository,
      RoomRepository roomRepository, RoomChannelSink sink) {
    return new RoomChannelRelay(sessionRepository, roomRepository, sink);
  }
}
