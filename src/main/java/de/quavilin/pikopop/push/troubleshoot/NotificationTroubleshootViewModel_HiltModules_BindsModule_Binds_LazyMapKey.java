/*
 * Records the view model's fully qualified class name as the string key used for BindsModule's
 * lazy map entry.
 */
package de.quavilin.pikopop.push.troubleshoot;

public final class NotificationTroubleshootViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel";

  static NotificationTroubleshootViewModel keepFieldType;
}
