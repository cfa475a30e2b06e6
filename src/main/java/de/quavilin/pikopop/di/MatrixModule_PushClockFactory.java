/*
 * Exposes an AndroidPushClock under the PushClock type. get fetches the concrete clock from its
 * provider and passes it to MatrixModule.INSTANCE.pushClock, whose result is checked for null
 * before it is returned.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.AndroidPushClock;
import de.quavilin.pikopop.push.PushClock;

public final class MatrixModule_PushClockFactory implements Factory<PushClock> {
  /**
   * Typed to the concrete Android clock; the interface type appears only on the returned value.
   */
  private final Provider<AndroidPushClock> clockProvider;

  private MatrixModule_PushClockFactory(Provider<AndroidPushClock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public PushClock get() {
    return pushClock(clockProvider.get());
  }

  public static MatrixModule_PushClockFactory create(Provider<AndroidPushClock> clockProvider) {
    return new MatrixModule_PushClockFactory(clockProvider);
  }

  public static PushClock pushClock(AndroidPushClock clock) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.pushClock(clock));
  }
}
