/*
 * Supplies AndroidNotificationPermission to Dagger from a single Context provider. get resolves
 * the context and constructs a new permission object on each call, and newInstance does the same
 * with a context already in hand.
 */
package de.quavilin.pikopop.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidNotificationPermission_Factory implements Factory<AndroidNotificationPermission> {
  private final Provider<Context> contextProvider;

  private AndroidNotificationPermission_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidNotificationPermission get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidNotificationPermission_Factory create(Provider<Context> contextProvider) {
    return new AndroidNotificationPermission_Factory(contextProvider);
  }

  public static AndroidNotificationPermission newInstance(Context context) {
    return new AndroidNotificationPermission(context);
  }
}
