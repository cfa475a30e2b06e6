/*
 * Fills the injectable fields of a PikoPopApplication from ten providers. create wraps the
 * providers in an injector. injectMembers then takes a value from nine of them and hands each to a
 * static setter that writes the matching field. The image loader field receives its provider
 * itself. Each static setter can also be called alone; it writes one field with no checks.
 */
package de.quavilin.pikopop;

import coil3.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.livelocation.LiveLocationRecovery;
import de.quavilin.pikopop.push.CatchUpCoordinator;
import de.quavilin.pikopop.push.NotificationCenter;
import de.quavilin.pikopop.push.NotificationRelay;
import de.quavilin.pikopop.push.ReadRoomRelay;
import de.quavilin.pikopop.push.RoomChannelRelay;
import de.quavilin.pikopop.shortcut.ConversationShortcutRelay;

import kotlinx.coroutines.CoroutineScope;

public final class PikoPopApplication_MembersInjector implements MembersInjector<PikoPopApplication> {
  /**
   * Each provider is set once in the constructor and read only in injectMembers.
   */
  private final Provider<MatrixRepository> repositoryProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<NotificationCenter> centerProvider;

  private final Provider<NotificationRelay> relayProvider;

  private final Provider<ReadRoomRelay> readRoomsProvider;

  private final Provider<CatchUpCoordinator> catchUpProvider;

  private final Provider<ConversationShortcutRelay> shortcutsProvider;

  private final Provider<RoomChannelRelay> roomChannelsProvider;

  private final Provider<LiveLocationRecovery> liveLocationRecoveryProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so instances come only from create, which passes the ten providers through in the
   * same order.
   */
  private PikoPopApplication_MembersInjector(Provider<MatrixRepository> repositoryProvider,
      Provider<ImageLoader> imageLoaderProvider, Provider<NotificationCenter> centerProvider,
      Provider<NotificationRelay> relayProvider, Provider<ReadRoomRelay> readRoomsProvider,
      Provider<CatchUpCoordinator> catchUpProvider,
      Provider<ConversationShortcutRelay> shortcutsProvider,
      Provider<RoomChannelRelay> roomChannelsProvider,
      Provider<LiveLocationRecovery> liveLocationRecoveryProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.centerProvider = centerProvider;
    this.relayProvider = relayProvider;
    this.readRoomsProvider = readRoomsProvider;
    this.catchUpProvider = catchUpProvider;
    this.shortcutsProvider = shortcutsProvider;
    this.roomChannelsProvider = roomChannelsProvider;
    this.liveLocationRecoveryProvider = liveLocationRecoveryProvider;
    this.scopeProvider = scopeProvider;
  }

  /**
   * The fields are written in the order listed. If a get call throws, the fields before it stay
   * set and the ones after it stay unset.
   */
  @Override
  public void injectMembers(PikoPopApplication instance) {
    // get runs at injection time, so the application holds the provided repository object itself,
    // not a way to fetch it later.
    injectRepository(instance, repositoryProvider.get());
    // The image loader is injected lazily as a provider.
    injectImageLoader(instance, imageLoaderProvider);
    injectCenter(instance, centerProvider.get());
    injectRelay(instance, relayProvider.get());
    injectReadRooms(instance, readRoomsProvider.get());
    injectCatchUp(instance, catchUpProvider.get());
    injectShortcuts(instance, shortcutsProvider.get());
    injectRoomChannels(instance, roomChannelsProvider.get());
    injectLiveLocationRecovery(instance, liveLocationRecoveryProvider.get());
    // The coroutine scope is written last, after every other field has been assigned.
    injectScope(instance, scopeProvider.get());
  }

  public static MembersInjector<PikoPopApplication> create(
      Provider<MatrixRepository> repositoryProvider, Provider<ImageLoader> imageLoaderProvider,
      Provider<NotificationCenter> centerProvider, Provider<NotificationRelay> relayProvider,
      Provider<ReadRoomRelay> readRoomsProvider, Provider<CatchUpCoordinator> catchUpProvider,
      Provider<ConversationShortcutRelay> shortcutsProvider,
      Provider<RoomChannelRelay> roomChannelsProvider,
      Provider<LiveLocationRecovery> liveLocationRecoveryProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new PikoPopApplication_MembersInjector(repositoryProvider, imageLoaderProvider, centerProvider, relayProvider, readRoomsProvider, catchUpProvider, shortcutsProvider, roomChannelsProvider, liveLocationRecoveryProvider, scopeProvider);
  }

  /**
   * Plain assignment with no null check, so a null argument is stored as is; the field must be
   * visible within the package for this to compile.
   */
  public static void injectRepository(PikoPopApplication instance, MatrixRepository repository) {
    instance.repository = repository;
  }

  /**
   * The parameter type is javax.inject.Provider, and the dagger.internal.Provider from
   * injectMembers is accepted here because it is assignable to that type.
   */
  public static void injectImageLoader(PikoPopApplication instance,
      javax.inject.Provider<ImageLoader> imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public static void injectCenter(PikoPopApplication instance, NotificationCenter center) {
    instance.center = center;
  }

  public static void injectRelay(PikoPopApplication instance, NotificationRelay relay) {
    instance.relay = relay;
  }

  public static void injectReadRooms(PikoPopApplication instance, ReadRoomRelay readRooms) {
    instance.readRooms = readRooms;
  }

  public static void injectCatchUp(PikoPopApplication instance, CatchUpCoordinator catchUp) {
    instance.catchUp = catchUp;
  }

  public static void injectShortcuts(PikoPopApplication instance,
      ConversationShortcutRelay shortcuts) {
    instance.shortcuts = shortcuts;
  }

  public static void injectRoomChannels(PikoPopApplication instance, RoomChannelRelay roomChannels) {
    instance.roomChannels = roomChannels;
  }

  public static void injectLiveLocationRecovery(PikoPopApplication instance,
      LiveLocationRecovery liveLocationRecovery) {
    instance.liveLocationRecovery = liveLocationRecovery;
  }

  public static void injectScope(PikoPopApplication instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
