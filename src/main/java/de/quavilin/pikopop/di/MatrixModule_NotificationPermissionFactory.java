/*
 * Turns an AndroidNotificationPermission from its provider into the NotificationPermission binding
 * through MatrixModule.INSTANCE.notificationPermission. Code that asks for NotificationPermission
 * receives whatever the module makes from the Android-specific object.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.AndroidNotificationPermission;
import de.quavilin.pikopop.push.NotificationPermission;

public final class MatrixModule_NotificationPermissionFactory implements Factory<NotificationPermission> {
  private final Provider<AndroidNotificationPermission> permissionProvider;

  private MatrixModule_NotificationPermissionFactory(
      Provider<AndroidNotificationPermission> permissionProvider) {
    this.permissionProvider = permissionProvider;
  }

  @Override
  public NotificationPermission get() {
    // The Android-specific provider is resolved on each call. Whether the module returns that
    // object unchanged or wraps it is decided in the module, and a null there throws.
    return notificationPermission(permissionProvider.get());
  }

  public static MatrixModule_NotificationPermissionFactory create(
      Provider<AndroidNotificationPermission> permissionProvider) {
    return new MatrixModule_NotificationPermissionFactory(permissionProvider);
  }

  public static NotificationPermission notificationPermission(
      AndroidNotificationPermission permission) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.notificationPermission(permission));
  }
}
