/*
 * Supplies a RoomReadSink built from a NotificationCenter. get takes the center from its provider
 * and passes it to MatrixModule.INSTANCE.roomReadSink. The sink type comes from the
 * core.matrix.push package and its input from the push package, and this factory is where the two
 * meet.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.push.RoomReadSink;
import de.quavilin.pikopop.push.NotificationCenter;

public final class MatrixModule_RoomReadSinkFactory implements Factory<RoomReadSink> {
  private final Provider<NotificationCenter> centerProvider;

  private MatrixModule_RoomReadSinkFactory(Provider<NotificationCenter> centerProvider) {
    this.centerProvider = centerProvider;
  }

  @Override
  public RoomReadSink get() {
    return roomReadSink(centerProvider.get());
  }

  public static MatrixModule_RoomReadSinkFactory create(
      Provider<NotificationCenter> centerProvider) {
    return new MatrixModule_RoomReadSinkFactory(centerProvider);
  }

  public static RoomReadSink roomReadSink(NotificationCenter center) {
    // Rejects a null module result with NullPointerException.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.roomReadSink(center));
  }
}
