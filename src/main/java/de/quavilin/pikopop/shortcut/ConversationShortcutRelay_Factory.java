/*
 * Builds ConversationShortcutRelay objects from three providers, for the session repository, the
 * room repository and the shortcut sink. create stores the providers, get reads each of them once
 * per call, and newInstance passes the three values to the constructor in that same order.
 */
package de.quavilin.pikopop.shortcut;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;

public final class ConversationShortcutRelay_Factory implements Factory<ConversationShortcutRelay> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<ConversationShortcutSink> sinkProvider;

  /**
   * Private; callers go through create.
   */
  private ConversationShortcutRelay_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ConversationShortcutSink> sinkProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.sinkProvider = sinkProvider;
  }

  @Override
  public ConversationShortcutRelay get() {
    // Each provider is asked for a value on every call, so whether two relays share a repository
    // or sink depends on what those providers return.
    return newInstance(sessionRepositoryProvider.get(), roomRepositoryProvider.get(), sinkProvider.get());
  }

  public static ConversationShortcutRelay_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ConversationShortcutSink> sinkProvider) {
    return new ConversationShortcutRelay_Factory(sessionRepositoryProvider, roomRepositoryProvider, sinkProvider);
  }

  public static ConversationShortcutRelay newInstance(SessionRepository sessionRepository,
      RoomRepository roomRepository, ConversationShortcutSink sink) {
    return new ConversationShortcutRelay(sessionRepository, roomRepository, sink);
  }
}
