/*
 * Declares the call through which a component fills MainActivity's injected fields.
 */
package de.quavilin.pikopop;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
