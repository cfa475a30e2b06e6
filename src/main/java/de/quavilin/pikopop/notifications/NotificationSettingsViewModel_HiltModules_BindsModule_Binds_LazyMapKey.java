/*
 * Holds the fully qualified name of NotificationSettingsViewModel as the string key for the
 * BindsModule.binds map entry.
 */
package de.quavilin.pikopop.notifications;

public final class NotificationSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quavilin.pikopop.notifications.NotificationSettingsViewModel";
}
