/*
 * Sets six dependencies on a LiveLocationService that already exists, instead of passing them to a
 * constructor. create stores one provider per dependency, and injectMembers asks each provider for
 * a value in turn and hands it to a matching static setter that assigns the service's field
 * directly. The static setters can also be called one at a time with values obtained elsewhere.
 * Because the fields are written directly, they must be visible from this package, and they stay
 * unset until injectMembers runs.
 */
package de.quavilin.pikopop.livelocation;

import dagger.MembersInjector;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.LiveLocationRecords;
import de.quavilin.pikopop.core.matrix.LiveLocationRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;
import de.quavilin.pikopop.feature.timeline.PlatformLocationSource;

public final class LiveLocationService_MembersInjector implements MembersInjector<LiveLocationService> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<LiveLocationRepository> liveLocationRepositoryProvider;

  private final Provider<PlatformLocationSource> locationSourceProvider;

  private final Provider<LiveLocationSync> syncProvider;

  private final Provider<LiveLocationSharing> sharingProvider;

  private final Provider<LiveLocationRecords> recordsProvider;

  private LiveLocationService_MembersInjector(Provider<SessionRepository> repositoryProvider,
      Provider<LiveLocationRepository> liveLocationRepositoryProvider,
      Provider<PlatformLocationSource> locationSourceProvider, Provider<LiveLocationSync> syncProvider,
      Provider<LiveLocationSharing> sharingProvider,
      Provider<LiveLocationRecords> recordsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.liveLocationRepositoryProvider = liveLocationRepositoryProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.syncProvider = syncProvider;
    this.sharingProvider = sharingProvider;
    this.recordsProvider = recordsProvider;
  }

  /**
   * Must run after the service object is created and before its code reads any of the six fields;
   * a provider that throws partway leaves the earlier fields set and the later ones unset.
   */
  @Override
  public void injectMembers(LiveLocationService instance) {
    // Each provider's get is called once per injection, so whether the service receives a shared
    // or a fresh object depends on how that provider is scoped.
    injectRepository(instance, repositoryProvider.get());
    injectLiveLocationRepository(instance, liveLocationRepositoryProvider.get());
    injectLocationSource(instance, locationSourceProvider.get());
    injectSync(instance, syncProvider.get());
    injectSharing(instance, sharingProvider.get());
    injectRecords(instance, recordsProvider.get());
  }

  public static MembersInjector<LiveLocationService> create(
      Provider<SessionRepository> repositoryProvider,
      Provider<LiveLocationRepository> liveLocationRepositoryProvider,
      Provider<PlatformLocationSource> locationSourceProvider, Provider<LiveLocationSync> syncProvider,
      Provider<LiveLocationSharing> sharingProvider,
      Provider<LiveLocationRecords> recordsProvider) {
    return new LiveLocationService_MembersInjector(repositoryProvider, liveLocationRepositoryProvider, locationSourceProvider, syncProvider, sharingProvider, recordsProvider);
  }

  /**
   * Assigns the field even when the value is null; no check is made here.
   */
  public static void injectRepository(LiveLocationService instance,
      SessionRepository repository) {
    instance.repository = repository;
  }

  public static void injectLiveLocationRepository(LiveLocationService instance,
      LiveLocationRepository liveLocationRepository) {
    instance.liveLocationRepository = liveLocationRepository;
  }

  public static void injectLocationSource(LiveLocationService instance,
      PlatformLocationSource locationSource) {
    instance.locationSource = locationSource;
  }

  public static void injectSync(LiveLocationService instance, LiveLocationSync sync) {
    instance.sync = sync;
  }

  public static void injectSharing(LiveLocationService instance, LiveLocationSharing sharing) {
    instance.sharing = sharing;
  }

  public static void injectRecords(LiveLocationService instance, LiveLocationRecords records) {
    instance.records = records;
  }
}
