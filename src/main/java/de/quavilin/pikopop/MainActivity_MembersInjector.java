/*
 * Fills MainActivity's troubleshootTaps and notificationTaps fields. injectMembers resolves both
 * providers and assigns the results in that order, while the static inject methods let a caller
 * set a single field with a value it already holds, without going through any provider.
 */
package de.quavilin.pikopop;

import dagger.MembersInjector;
import dagger.internal.Provider;

import de.quavilin.pikopop.push.NotificationTaps;
import de.quavilin.pikopop.push.troubleshoot.TroubleshootTaps;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TroubleshootTaps> troubleshootTapsProvider;

  private final Provider<NotificationTaps> notificationTapsProvider;

  private MainActivity_MembersInjector(Provider<TroubleshootTaps> troubleshootTapsProvider,
      Provider<NotificationTaps> notificationTapsProvider) {
    this.troubleshootTapsProvider = troubleshootTapsProvider;
    this.notificationTapsProvider = notificationTapsProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectTroubleshootTaps(instance, troubleshootTapsProvider.get());
    injectNotificationTaps(instance, notificationTapsProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<TroubleshootTaps> troubleshootTapsProvider,
      Provider<NotificationTaps> notificationTapsProvider) {
    return new MainActivity_MembersInjector(troubleshootTapsProvider, notificationTapsProvider);
  }

  public static void injectTroubleshootTaps(MainActivity instance,
      TroubleshootTaps troubleshootTaps) {
    // Assigns the field directly, so the field must stay non-private and visible from this package
    // for this to compile; the same holds for notificationTaps below.
    instance.troubleshootTaps = troubleshootTaps;
  }

  public static void injectNotificationTaps(MainActivity instance,
      NotificationTaps notificationTaps) {
    instance.notificationTaps = notificationTaps;
  }
}
