/*
 * Supplies a CatchUpInstaller to Dagger by passing a Context from the stored provider to
 * MatrixModule's catchUpInstaller method.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.CatchUpInstaller;

public final class MatrixModule_CatchUpInstallerFactory implements Factory<CatchUpInstaller> {
  private final Provider<Context> contextProvider;

  private MatrixModule_CatchUpInstallerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CatchUpInstaller get() {
    return catchUpInstaller(contextProvider.get());
  }

  public static MatrixModule_CatchUpInstallerFactory create(Provider<Context> contextProvider) {
    return new MatrixModule_CatchUpInstallerFactory(contextProvider);
  }

  public static CatchUpInstaller catchUpInstaller(Context context) {
    // Throws a NullPointerException if the module returns null. This static form lets a caller
    // that already holds a Context skip the provider.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.catchUpInstaller(context));
  }
}
