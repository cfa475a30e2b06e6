/*
 * Declares the call through which a component fills PikoPopApplication's injected fields.
 */
package de.quavilin.pikopop;

public interface PikoPopApplication_GeneratedInjector {
  void injectPikoPopApplication(PikoPopApplication pikoPopApplication);
}
