/*
 * Builds ReadRoomRelay for Dagger from a RoomRepository provider and a NotificationCenter
 * provider. Each get resolves both, repository first, and constructs a new relay, while
 * newInstance builds one from values the caller supplies.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.RoomRepository;

public final class ReadRoomRelay_Factory implements Factory<ReadRoomRelay> {
  private final Provider<RoomRepository> repositoryProvider;

  private final Provider<NotificationCenter> centerProvider;

  /**
   * Private, so create is the only way in; nothing is resolved at construction, only when get
   * runs.
   */
  private ReadRoomRelay_Factory(Provider<RoomRepository> repositoryProvider,
      Provider<NotificationCenter> centerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.centerProvider = centerProvider;
  }

  @Override
  public ReadRoomRelay get() {
    return newInstance(repositoryProvider.get(), centerProvider.get());
  }

  public static ReadRoomRelay_Factory create(Provider<RoomRepository> repositoryProvider,
      Provider<NotificationCenter> centerProvider) {
    return new ReadRoomRelay_Factory(repositoryProvider, centerProvider);
  }

  public static ReadRoomRelay newInstance(RoomRepository repository, NotificationCenter center) {
    return new ReadRoomRelay(repository, center);
  }
}
