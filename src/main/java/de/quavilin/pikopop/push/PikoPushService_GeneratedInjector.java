package de.quavilin.pikopop.push;

/**
 * A Hilt component implements this to inject the fields of an existing PikoPushService.
 */
public interface PikoPushService_GeneratedInjector {
  void injectPikoPushService(PikoPushService pikoPushService);
}
