/*
 * Supplies the LiveLocationLauncher interface by handing an AndroidLiveLocationLauncher from the
 * stored provider to MatrixModule, which returns the LiveLocationLauncher this factory hands out.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.feature.timeline.LiveLocationLauncher;
import de.quavilin.pikopop.livelocation.AndroidLiveLocationLauncher;

public final class MatrixModule_LiveLocationLauncherFactory implements Factory<LiveLocationLauncher> {
  private final Provider<AndroidLiveLocationLauncher> launcherProvider;

  private MatrixModule_LiveLocationLauncherFactory(
      Provider<AndroidLiveLocationLauncher> launcherProvider) {
    this.launcherProvider = launcherProvider;
  }

  @Override
  public LiveLocationLauncher get() {
    return liveLocationLauncher(launcherProvider.get());
  }

  public static MatrixModule_LiveLocationLauncherFactory create(
      Provider<AndroidLiveLocationLauncher> launcherProvider) {
    return new MatrixModule_LiveLocationLauncherFactory(launcherProvider);
  }

  public static LiveLocationLauncher liveLocationLauncher(AndroidLiveLocationLauncher launcher) {
    // A null from the module method throws a NullPointerException. This static form lets a caller
    // that already holds the Android launcher bypass the provider.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.liveLocationLauncher(launcher));
  }
}
