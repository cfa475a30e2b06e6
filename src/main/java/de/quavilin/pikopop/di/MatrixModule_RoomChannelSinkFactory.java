/*
 * Exposes AndroidRoomChannels as a RoomChannelSink. get fetches the Android implementation from
 * its provider and passes it to MatrixModule.INSTANCE.roomChannelSink. The module's result is
 * returned under the RoomChannelSink type once it has been checked for null.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.AndroidRoomChannels;
import de.quavilin.pikopop.push.RoomChannelSink;

public final class MatrixModule_RoomChannelSinkFactory implements Factory<RoomChannelSink> {
  /**
   * Yields the AndroidRoomChannels instance that each get call passes on.
   */
  private final Provider<AndroidRoomChannels> sinkProvider;

  private MatrixModule_RoomChannelSinkFactory(Provider<AndroidRoomChannels> sinkProvider) {
    this.sinkProvider = sinkProvider;
  }

  @Override
  public RoomChannelSink get() {
    return roomChannelSink(sinkProvider.get());
  }

  public static MatrixModule_RoomChannelSinkFactory create(
      Provider<AndroidRoomChannels> sinkProvider) {
    return new MatrixModule_RoomChannelSinkFactory(sinkProvider);
  }

  public static RoomChannelSink roomChannelSink(AndroidRoomChannels sink) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.roomChannelSink(sink));
  }
}
