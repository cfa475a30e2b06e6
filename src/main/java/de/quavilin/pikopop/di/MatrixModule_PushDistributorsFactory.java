/*
 * Supplies PushDistributors by fetching a UnifiedPushDistributors from its provider and passing it
 * to MatrixModule.INSTANCE.pushDistributors. Requests for the PushDistributors type go through
 * get. The static pushDistributors lets code that already holds the concrete object skip the
 * provider.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.PushDistributors;
import de.quavilin.pikopop.push.UnifiedPushDistributors;

public final class MatrixModule_PushDistributorsFactory implements Factory<PushDistributors> {
  private final Provider<UnifiedPushDistributors> distributorsProvider;

  private MatrixModule_PushDistributorsFactory(
      Provider<UnifiedPushDistributors> distributorsProvider) {
    this.distributorsProvider = distributorsProvider;
  }

  @Override
  public PushDistributors get() {
    return pushDistributors(distributorsProvider.get());
  }

  public static MatrixModule_PushDistributorsFactory create(
      Provider<UnifiedPushDistributors> distributorsProvider) {
    return new MatrixModule_PushDistributorsFactory(distributorsProvider);
  }

  public static PushDistributors pushDistributors(UnifiedPushDistributors distributors) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushDistributors(distributors));
  }
}
