/*
 * Dagger factory for UnifiedPushDistributors, whose only dependency is an Android Context obtained
 * from its provider each time get is called.
 */
package de.quavilin.pikopop.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UnifiedPushDistributors_Factory implements Factory<UnifiedPushDistributors> {
  private final Provider<Context> contextProvider;

  private UnifiedPushDistributors_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UnifiedPushDistributors get() {
    // A fresh UnifiedPushDistributors is made per call; the context provider decides which Context
    // it receives.
    return newInstance(contextProvider.get());
  }

  public static UnifiedPushDistributors_Factory create(Provider<Context> contextProvider) {
    return new UnifiedPushDistributors_Factory(contextProvider);
  }

  public static UnifiedPushDistributors newInstance(Context context) {
    return new UnifiedPushDistributors(context);
  }
}
