/*
 * Builds NotificationActions for Dagger from an OutgoingMessageSender provider and a
 * NotificationCenter provider. Both providers are resolved afresh on each get call and handed to
 * the constructor in that order. newInstance takes the two values directly.
 */
package de.quavilin.pikopop.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender;

public final class NotificationActions_Factory implements Factory<NotificationActions> {
  private final Provider<OutgoingMessageSender> senderProvider;

  private final Provider<NotificationCenter> centerProvider;

  /**
   * Keeping providers rather than instances means neither the sender nor the center is created
   * until the first get.
   */
  private NotificationActions_Factory(Provider<OutgoingMessageSender> senderProvider,
      Provider<NotificationCenter> centerProvider) {
    this.senderProvider = senderProvider;
    this.centerProvider = centerProvider;
  }

  @Override
  public NotificationActions get() {
    return newInstance(senderProvider.get(), centerProvider.get());
  }

  public static NotificationActions_Factory create(
      Provider<OutgoingMessageSender> senderProvider, Provider<NotificationCenter> centerProvider) {
    return new NotificationActions_Factory(senderProvider, centerProvider);
  }

  public static NotificationActions newInstance(OutgoingMessageSender sender,
      NotificationCenter center) {
    return new NotificationActions(sender, center);
  }
}
