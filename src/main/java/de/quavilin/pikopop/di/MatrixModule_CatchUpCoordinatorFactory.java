/*
 * Builds a CatchUpCoordinator for Dagger from three dependencies: a MatrixRepository, a
 * PushRegistrar and a CatchUpInstaller. create stores their providers, and each get reads all
 * three in that order. It then passes them to catchUpCoordinator, which delegates to MatrixModule
 * and rejects a null result.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.push.CatchUpCoordinator;
import de.quavilin.pikopop.push.CatchUpInstaller;
import de.quavilin.pikopop.push.PushRegistrar;

public final class MatrixModule_CatchUpCoordinatorFactory implements Factory<CatchUpCoordinator> {
  private final Provider<MatrixRepository> repositoryProvider;

  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<CatchUpInstaller> installerProvider;

  private MatrixModule_CatchUpCoordinatorFactory(Provider<MatrixRepository> repositoryProvider,
      Provider<PushRegistrar> registrarProvider, Provider<CatchUpInstaller> installerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.registrarProvider = registrarProvider;
    this.installerProvider = installerProvider;
  }

  @Override
  public CatchUpCoordinator get() {
    // Each dependency is fetched anew on every call, so a provider that builds fresh objects
    // yields a coordinator with its own repository, registrar and installer.
    return catchUpCoordinator(repositoryProvider.get(), registrarProvider.get(), installerProvider.get());
  }

  public static MatrixModule_CatchUpCoordinatorFactory create(
      Provider<MatrixRepository> repositoryProvider, Provider<PushRegistrar> registrarProvider,
      Provider<CatchUpInstaller> installerProvider) {
    return new MatrixModule_CatchUpCoordinatorFactory(repositoryProvider, registrarProvider, installerProvider);
  }

  public static CatchUpCoordinator catchUpCoordinator(MatrixRepository repository,
      PushRegistrar registrar, CatchUpInstaller installer) {
    // The arguments follow the module method's order: repository, registrar, installer.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.catchUpCoordinator(repository, registrar, installer));
  }
}
