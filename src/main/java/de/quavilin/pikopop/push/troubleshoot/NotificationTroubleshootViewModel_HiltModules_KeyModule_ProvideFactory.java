/*
 * Supplies the constant true that KeyModule contributes to the view model key map, and exposes one
 * shared factory instance.
 */
package de.quavilin.pikopop.push.troubleshoot;

import dagger.internal.Factory;

public final class NotificationTroubleshootViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationTroubleshootViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationTroubleshootViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is loaded on first use of INSTANCE, so the stateless singleton is created
   * lazily and thread-safely.
   */
  private static final class InstanceHolder {
    static final NotificationTroubleshootViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationTroubleshootViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
