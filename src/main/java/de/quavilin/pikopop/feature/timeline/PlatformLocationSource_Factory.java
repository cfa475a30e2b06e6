/*
 * Creates PlatformLocationSource objects from a Context supplied by the graph. get() reads the
 * context provider on each call and passes the value to newInstance, so every call constructs a
 * new source. The constructor is private, so create() wraps the provider.
 */
package de.quavilin.pikopop.feature.timeline;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlatformLocationSource_Factory implements Factory<PlatformLocationSource> {
  private final Provider<Context> contextProvider;

  private PlatformLocationSource_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlatformLocationSource get() {
    return newInstance(contextProvider.get());
  }

  public static PlatformLocationSource_Factory create(Provider<Context> contextProvider) {
    return new PlatformLocationSource_Factory(contextProvider);
  }

  public static PlatformLocationSource newInstance(Context context) {
    return new PlatformLocationSource(context);
  }
}
