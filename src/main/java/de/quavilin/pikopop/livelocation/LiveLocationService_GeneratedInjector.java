/*
 * Declares the hook through which a component injects dependencies into a given
 * LiveLocationService.
 */
package de.quavilin.pikopop.livelocation;

public interface LiveLocationService_GeneratedInjector {
  void injectLiveLocationService(LiveLocationService liveLocationService);
}
