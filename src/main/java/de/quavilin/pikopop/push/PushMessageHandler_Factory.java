/*
 * Builds PushMessageHandler for Dagger from six providers: PushRepository, NotificationCenter,
 * PushProbes, PushLog, PushClock and ReceivedPhotoKeeper. create only stores the providers. Each
 * get resolves all six and constructs a new handler, and newInstance does the same with ready
 * values.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.PushLog;
import de.quavilin.pikopop.core.matrix.PushRepository;

public final class PushMessageHandler_Factory implements Factory<PushMessageHandler> {
  private final Provider<PushRepository> repositoryProvider;

  private final Provider<NotificationCenter> centerProvider;

  private final Provider<PushProbes> probesProvider;

  private final Provider<PushLog> logProvider;

  private final Provider<PushClock> clockProvider;

  private final Provider<ReceivedPhotoKeeper> photosProvider;

  /**
   * Providers are kept unresolved so that none of the six dependencies is built until a handler is
   * first requested.
   */
  private PushMessageHandler_Factory(Provider<PushRepository> repositoryProvider,
      Provider<NotificationCenter> centerProvider, Provider<PushProbes> probesProvider,
      Provider<PushLog> logProvider, Provider<PushClock> clockProvider,
      Provider<ReceivedPhotoKeeper> photosProvider) {
    this.repositoryProvider = repositoryProvider;
    this.centerProvider = centerProvider;
    this.probesProvider = probesProvider;
    this.logProvider = logProvider;
    this.clockProvider = clockProvider;
    this.photosProvider = photosProvider;
  }

  @Override
  public PushMessageHandler get() {
    // Argument order here, in newInstance and in the handler's constructor must stay identical;
    // the clock and the photo keeper come last.
    return newInstance(repositoryProvider.get(), centerProvider.get(), probesProvider.get(), logProvider.get(), clockProvider.get(), photosProvider.get());
  }

  public static PushMessageHandler_Factory create(Provider<PushRepository> repositoryProvider,
      Provider<NotificationCenter> centerProvider, Provider<PushProbes> probesProvider,
      Provider<PushLog> logProvider, Provider<PushClock> clockProvider,
      Provider<ReceivedPhotoKeeper> photosProvider) {
    return new PushMessageHandler_Factory(repositoryProvider, centerProvider, probesProvider, logProvider, clockProvider, photosProvider);
  }

  public static PushMessageHandler newInstance(PushRepository repository, NotificationCenter center,
      PushProbes probes, PushLog log, PushClock clock, ReceivedPhotoKeeper photos) {
    return new PushMessageHandler(repository, center, probes, log, clock, photos);
  }
}
