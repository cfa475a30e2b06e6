/*
 * Assembles LiveLocationRecovery from four collaborators: the MatrixRepository, the
 * LiveLocationRecords store, LiveLocationSharing and LiveLocationSync. get() pulls one value from
 * each provider and passes them, in constructor order, to the static liveLocationRecovery method.
 * That method delegates to MatrixModule.INSTANCE and throws if the module returns null. The
 * factory keeps no instance of its own, so every get() builds through the module again.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.LiveLocationRecords;
import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.livelocation.LiveLocationRecovery;
import de.quavilin.pikopop.livelocation.LiveLocationSharing;
import de.quavilin.pikopop.livelocation.LiveLocationSync;

public final class MatrixModule_LiveLocationRecoveryFactory implements Factory<LiveLocationRecovery> {
  private final Provider<MatrixRepository> repositoryProvider;

  private final Provider<LiveLocationRecords> recordsProvider;

  private final Provider<LiveLocationSharing> sharingProvider;

  private final Provider<LiveLocationSync> syncProvider;

  private MatrixModule_LiveLocationRecoveryFactory(Provider<MatrixRepository> repositoryProvider,
      Provider<LiveLocationRecords> recordsProvider, Provider<LiveLocationSharing> sharingProvider,
      Provider<LiveLocationSync> syncProvider) {
    this.repositoryProvider = repositoryProvider;
    this.recordsProvider = recordsProvider;
    this.sharingProvider = sharingProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public LiveLocationRecovery get() {
    // Each provider is resolved once per call, left to right. All four parameter types differ, so
    // putting them in the wrong order here fails to compile instead of wiring the wrong values.
    return liveLocationRecovery(repositoryProvider.get(), recordsProvider.get(), sharingProvider.get(), syncProvider.get());
  }

  public static MatrixModule_LiveLocationRecoveryFactory create(
      Provider<MatrixRepository> repositoryProvider, Provider<LiveLocationRecords> recordsProvider,
      Provider<LiveLocationSharing> sharingProvider, Provider<LiveLocationSync> syncProvider) {
    return new MatrixModule_LiveLocationRecoveryFactory(repositoryProvider, recordsProvider, sharingProvider, syncProvider);
  }

  /**
   * Static entry point for callers that already hold the four instances and want the module's
   * construction without going through providers.
   */
  public static LiveLocationRecovery liveLocationRecovery(MatrixRepository repository,
      LiveLocationRecords records, LiveLocationSharing sharing, LiveLocationSync sync) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.liveLocationRecovery(repository, records, sharing, sync));
  }
}
