/*
 * Builds AndroidLiveLocationLauncher instances for Dagger from a provider of an Android Context
 * and a provider of LiveLocationSharing. create wraps the two providers, and each get call pulls a
 * fresh value from both and passes them to newInstance, which calls the constructor.
 */
package de.quavilin.pikopop.livelocation;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidLiveLocationLauncher_Factory implements Factory<AndroidLiveLocationLauncher> {
  private final Provider<Context> contextProvider;

  private final Provider<LiveLocationSharing> sharingProvider;

  private AndroidLiveLocationLauncher_Factory(Provider<Context> contextProvider,
      Provider<LiveLocationSharing> sharingProvider) {
    this.contextProvider = contextProvider;
    this.sharingProvider = sharingProvider;
  }

  @Override
  public AndroidLiveLocationLauncher get() {
    // Context is fetched before sharing, which matches the constructor's argument order.
    return newInstance(contextProvider.get(), sharingProvider.get());
  }

  public static AndroidLiveLocationLauncher_Factory create(Provider<Context> contextProvider,
      Provider<LiveLocationSharing> sharingProvider) {
    return new AndroidLiveLocationLauncher_Factory(contextProvider, sharingProvider);
  }

  public static AndroidLiveLocationLauncher newInstance(Context context,
      LiveLocationSharing sharing) {
    return new AndroidLiveLocationLauncher(context, sharing);
  }
}
