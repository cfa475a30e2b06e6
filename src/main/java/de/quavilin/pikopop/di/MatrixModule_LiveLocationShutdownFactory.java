/*
 * Provides LiveLocationShutdown, built by MatrixModule.INSTANCE from a LiveLocationRecovery that
 * is fetched from its provider on every get(). No result is cached here, and a null from the
 * module is rejected.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.livelocation.LiveLocationRecovery;
import de.quavilin.pikopop.livelocation.LiveLocationShutdown;

public final class MatrixModule_LiveLocationShutdownFactory implements Factory<LiveLocationShutdown> {
  private final Provider<LiveLocationRecovery> recoveryProvider;

  private MatrixModule_LiveLocationShutdownFactory(Provider<LiveLocationRecovery> recoveryProvider) {
    this.recoveryProvider = recoveryProvider;
  }

  @Override
  public LiveLocationShutdown get() {
    // The recovery provider is asked each time, so whether shutdown objects share one recovery
    // instance is decided by how that provider is scoped.
    return liveLocationShutdown(recoveryProvider.get());
  }

  public static MatrixModule_LiveLocationShutdownFactory create(
      Provider<LiveLocationRecovery> recoveryProvider) {
    return new MatrixModule_LiveLocationShutdownFactory(recoveryProvider);
  }

  public static LiveLocationShutdown liveLocationShutdown(LiveLocationRecovery recovery) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.liveLocationShutdown(recovery));
  }
}
