/*
 * Holds the same class-name key string for KeyModule's map entry, matching the one used by
 * BindsModule.
 */
package de.quavilin.pikopop.push.troubleshoot;

public final class NotificationTroubleshootViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel";

  static NotificationTroubleshootViewModel keepFieldType;
}
