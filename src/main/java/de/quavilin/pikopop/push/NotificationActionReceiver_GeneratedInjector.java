package de.quavilin.pikopop.push;

/**
 * A Hilt component implements this so an existing NotificationActionReceiver can have its fields
 * injected.
 */
public interface NotificationActionReceiver_GeneratedInjector {
  void injectNotificationActionReceiver(NotificationActionReceiver notificationActionReceiver);
}
