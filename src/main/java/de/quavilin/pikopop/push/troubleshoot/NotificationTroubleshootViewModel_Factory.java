/*
 * Dagger factory for NotificationTroubleshootViewModel, which takes eleven dependencies covering
 * push registration, distributors, the push repository, session and preference stores, gateway
 * lookup and probing, push probes, a troubleshooting platform, tap handling and a push log. The
 * factory keeps one provider per dependency. get resolves all eleven and passes them to
 * newInstance, which calls the constructor.
 */
package de.quavilin.pikopop.push.troubleshoot;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PushLog;
import de.quavilin.pikopop.core.matrix.PushPreferences;
import de.quavilin.pikopop.core.matrix.PushRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup;
import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe;
import de.quavilin.pikopop.push.PushDistributors;
import de.quavilin.pikopop.push.PushProbes;
import de.quavilin.pikopop.push.PushRegistrar;

public final class NotificationTroubleshootViewModel_Factory implements Factory<NotificationTroubleshootViewModel> {
  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<PushDistributors> distributorsProvider;

  private final Provider<PushRepository> pushRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PushPreferences> preferencesProvider;

  private final Provider<PushGatewayLookup> lookupProvider;

  private final Provider<PushGatewayProbe> probeProvider;

  /**
   * This is not probeProvider: this one supplies PushProbes, while probeProvider supplies a
   * PushGatewayProbe.
   */
  private final Provider<PushProbes> probesProvider;

  /**
   * Declared with the TroubleshootPlatform type rather than a concrete class, so the view model
   * receives whichever implementation is bound for that type.
   */
  private final Provider<TroubleshootPlatform> platformProvider;

  private final Provider<TroubleshootTaps> tapsProvider;

  private final Provider<PushLog> pushLogProvider;

  /**
   * The eleven parameters keep the same order here, in create and in newInstance, which is the
   * order the view model's constructor expects.
   */
  private NotificationTroubleshootViewModel_Factory(Provider<PushRegistrar> registrarProvider,
      Provider<PushDistributors> distributorsProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PushPreferences> preferencesProvider, Provider<PushGatewayLookup> lookupProvider,
      Provider<PushGatewayProbe> probeProvider, Provider<PushProbes> probesProvider,
      Provider<TroubleshootPlatform> platformProvider, Provider<TroubleshootTaps> tapsProvider,
      Provider<PushLog> pushLogProvider) {
    this.registrarProvider = registrarProvider;
    this.distributorsProvider = distributorsProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.lookupProvider = lookupProvider;
    this.probeProvider = probeProvider;
    this.probesProvider = probesProvider;
    this.platformProvider = platformProvider;
    this.tapsProvider = tapsProvider;
    this.pushLogProvider = pushLogProvider;
  }

  @Override
  public NotificationTroubleshootViewModel get() {
    // Resolves every provider on each call, in declaration order, so a new view model is built per
    // call; if any provider throws, the later providers are not queried.
    return newInstance(registrarProvider.get(), distributorsProvider.get(), pushRepositoryProvider.get(), sessionRepositoryProvider.get(), preferencesProvider.get(), lookupProvider.get(), probeProvider.get(), probesProvider.get(), platformProvider.get(), tapsProvider.get(), pushLogProvider.get());
  }

  /**
   * Stores the providers only; none is queried until get is called.
   */
  public static NotificationTroubleshootViewModel_Factory create(
      Provider<PushRegistrar> registrarProvider, Provider<PushDistributors> distributorsProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PushPreferences> preferencesProvider, Provider<PushGatewayLookup> lookupProvider,
      Provider<PushGatewayProbe> probeProvider, Provider<PushProbes> probesProvider,
      Provider<TroubleshootPlatform> platformProvider, Provider<TroubleshootTaps> tapsProvider,
      Provider<PushLog> pushLogProvider) {
    return new NotificationTroubleshootViewModel_Factory(registrarProvider, distributorsProvider, pushRepositoryProvider, sessionRepositoryProvider, preferencesProvider, lookupProvider, probeProvider, probesProvider, platformProvider, tapsProvider, pushLogProvider);
  }

  /**
   * Passes the dependencies through unchanged with no null checks, so a null argument reaches the
   * view model constructor as is.
   */
  public static NotificationTroubleshootViewModel newInstance(PushRegistrar registrar,
      PushDistributors distributors, PushRepository pushRepository,
      SessionRepository sessionRepository, PushPreferences preferences, PushGatewayLookup lookup,
      PushGatewayProbe probe, PushProbes probes, TroubleshootPlatform platform,
      TroubleshootTaps taps, PushLog pushLog) {
    return new NotificationTroubleshootViewModel(registrar, distributors, pushRepository, sessionRepository, preferences, lookup, probe, probes, platform, taps, pushLog);
  }
}
