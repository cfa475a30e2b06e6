/*
 * Builds LogoutUseCase from six providers covering the session, stored session data, local data
 * wipers, live location, push registration and notifications. create stores the providers without
 * resolving any of them. Each get() resolves all six in constructor order and hands them to
 * newInstance, which calls the constructor.
 */
package de.quavilin.pikopop;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.SessionRepository;
import de.quavilin.pikopop.core.matrix.SessionStore;
import de.quavilin.pikopop.livelocation.LiveLocationShutdown;
import de.quavilin.pikopop.push.NotificationCenter;
import de.quavilin.pikopop.push.PushRegistrar;

import java.util.Set;

public final class LogoutUseCase_Factory implements Factory<LogoutUseCase> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  /**
   * The wipers come in as one Set resolved once per get(); an empty set is passed on unchanged,
   * and the order in which its elements are visited is whatever the set's iteration yields, not an
   * order fixed here.
   */
  private final Provider<Set<LocalDataWiper>> wipersProvider;

  private final Provider<LiveLocationShutdown> liveLocationsProvider;

  private final Provider<PushRegistrar> pushProvider;

  private final Provider<NotificationCenter> notificationsProvider;

  private LogoutUseCase_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<Set<LocalDataWiper>> wipersProvider,
      Provider<LiveLocationShutdown> liveLocationsProvider, Provider<PushRegistrar> pushProvider,
      Provider<NotificationCenter> notificationsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.wipersProvider = wipersProvider;
    this.liveLocationsProvider = liveLocationsProvider;
    this.pushProvider = pushProvider;
    this.notificationsProvider = notificationsProvider;
  }

  @Override
  public LogoutUseCase get() {
    // A new LogoutUseCase is built on every call, and each provider is asked again, so the use
    // case receives whatever values the providers return at that moment rather than ones captured
    // at create time.
    return newInstance(repositoryProvider.get(), sessionStoreProvider.get(), wipersProvider.get(), liveLocationsProvider.get(), pushProvider.get(), notificationsProvider.get());
  }

  public static LogoutUseCase_Factory create(Provider<SessionRepository> repositoryProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<Set<LocalDataWiper>> wipersProvider,
      Provider<LiveLocationShutdown> liveLocationsProvider, Provider<PushRegistrar> pushProvider,
      Provider<NotificationCenter> notificationsProvider) {
    return new LogoutUseCase_Factory(repositoryProvider, sessionStoreProvider, wipersProvider, liveLocationsProvider, pushProvider, notificationsProvider);
  }

  /**
   * Parameter order must match the LogoutUseCase constructor; get() passes the resolved values in
   * this same order, so reordering one side without the other would swap arguments of matching
   * types or fail to compile.
   */
  public static LogoutUseCase newInstance(SessionRepository repository, SessionStore sessionStore,
      Set<LocalDataWiper> wipers, LiveLocationShutdown liveLocations, PushRegistrar push,
      NotificationCenter notifications) {
    return new LogoutUseCase(repository, sessionStore, wipers, liveLocations, push, notifications);
  }
}
