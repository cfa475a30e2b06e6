/*
 * Assembles a PushRegistrar from five dependencies: push distributors, a push gateway lookup, the
 * Matrix repository, push preferences and notification permission. get fetches each one from its
 * provider and passes them, in that fixed order, to MatrixModule.INSTANCE.pushRegistrar. Two of
 * these inputs, PushDistributors and PushGatewayLookup, are the return types of the
 * PushDistributors and PushGatewayLookup factories in this package. The result is null-checked
 * like every other provision here.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.PushPreferences;
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup;
import de.quavilin.pikopop.push.NotificationPermission;
import de.quavilin.pikopop.push.PushDistributors;
import de.quavilin.pikopop.push.PushRegistrar;

public final class MatrixModule_PushRegistrarFactory implements Factory<PushRegistrar> {
  private final Provider<PushDistributors> distributorsProvider;

  private final Provider<PushGatewayLookup> lookupProvider;

  private final Provider<MatrixRepository> repositoryProvider;

  private final Provider<PushPreferences> preferencesProvider;

  private final Provider<NotificationPermission> permissionProvider;

  /**
   * The parameter order matches create and pushRegistrar. All five provider types differ, so
   * swapping any two arguments would fail to compile rather than silently miswire.
   */
  private MatrixModule_PushRegistrarFactory(Provider<PushDistributors> distributorsProvider,
      Provider<PushGatewayLookup> lookupProvider,
      Provider<MatrixRepository> repositoryProvider,
      Provider<PushPreferences> preferencesProvider,
      Provider<NotificationPermission> permissionProvider) {
    this.distributorsProvider = distributorsProvider;
    this.lookupProvider = lookupProvider;
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.permissionProvider = permissionProvider;
  }

  @Override
  public PushRegistrar get() {
    // Arguments are evaluated left to right, so the distributors are fetched first and the
    // notification permission last. If a provider throws, the providers after it are never asked.
    return pushRegistrar(distributorsProvider.get(), lookupProvider.get(), repositoryProvider.get(), preferencesProvider.get(), permissionProvider.get());
  }

  public static MatrixModule_PushRegistrarFactory create(
      Provider<PushDistributors> distributorsProvider,
      Provider<PushGatewayLookup> lookupProvider,
      Provider<MatrixRepository> repositoryProvider,
      Provider<PushPreferences> preferencesProvider,
      Provider<NotificationPermission> permissionProvider) {
    return new MatrixModule_PushRegistrarFactory(distributorsProvider, lookupProvider, repositoryProvider, preferencesProvider, permissionProvider);
  }

  public static PushRegistrar pushRegistrar(PushDistributors distributors,
      PushGatewayLookup lookup, MatrixRepository repository, PushPreferences preferences,
      NotificationPermission permission) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushRegistrar(distributors, lookup, repository, preferences, permission));
  }
}
