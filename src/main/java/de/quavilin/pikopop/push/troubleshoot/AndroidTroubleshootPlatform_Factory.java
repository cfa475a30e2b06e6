/*
 * Dagger factory that builds AndroidTroubleshootPlatform from an Android Context, resolving the
 * context provider on every get call and handing the result to the constructor.
 */
package de.quavilin.pikopop.push.troubleshoot;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidTroubleshootPlatform_Factory implements Factory<AndroidTroubleshootPlatform> {
  private final Provider<Context> contextProvider;

  private AndroidTroubleshootPlatform_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidTroubleshootPlatform get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidTroubleshootPlatform_Factory create(Provider<Context> contextProvider) {
    return new AndroidTroubleshootPlatform_Factory(contextProvider);
  }

  /**
   * Builds the platform straight from a Context already at hand, without going through a provider.
   */
  public static AndroidTroubleshootPlatform newInstance(Context context) {
    return new AndroidTroubleshootPlatform(context);
  }
}
