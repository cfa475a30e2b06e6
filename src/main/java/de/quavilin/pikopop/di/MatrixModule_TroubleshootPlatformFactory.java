/*
 * Exposes the TroubleshootPlatform binding by passing an AndroidTroubleshootPlatform through the
 * MatrixModule singleton. Requesters of the general type are therefore fed from the
 * Android-specific provider. Each get call resolves that provider again and calls the module
 * method again, with no caching in this class.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.troubleshoot.AndroidTroubleshootPlatform;
import de.quavilin.pikopop.push.troubleshoot.TroubleshootPlatform;

public final class MatrixModule_TroubleshootPlatformFactory implements Factory<TroubleshootPlatform> {
  private final Provider<AndroidTroubleshootPlatform> platformProvider;

  private MatrixModule_TroubleshootPlatformFactory(
      Provider<AndroidTroubleshootPlatform> platformProvider) {
    this.platformProvider = platformProvider;
  }

  @Override
  public TroubleshootPlatform get() {
    // Whether successive calls share one platform object depends on the scope of platformProvider,
    // not on this factory.
    return troubleshootPlatform(platformProvider.get());
  }

  public static MatrixModule_TroubleshootPlatformFactory create(
      Provider<AndroidTroubleshootPlatform> platformProvider) {
    return new MatrixModule_TroubleshootPlatformFactory(platformProvider);
  }

  public static TroubleshootPlatform troubleshootPlatform(AndroidTroubleshootPlatform platform) {
    // Throws if the module returns null for the platform.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.troubleshootPlatform(platform));
  }
}
