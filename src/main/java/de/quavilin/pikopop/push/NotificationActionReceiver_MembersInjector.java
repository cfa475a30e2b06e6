/*
 * Fills the injected fields of a NotificationActionReceiver that already exists, rather than
 * constructing one. injectMembers resolves the NotificationActions provider, then the coroutine
 * scope provider. It writes each value into its field through the static inject methods, which can
 * also be called on their own.
 */
package de.quavilin.pikopop.push;

import dagger.MembersInjector;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  private final Provider<NotificationActions> actionsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private NotificationActionReceiver_MembersInjector(Provider<NotificationActions> actionsProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.actionsProvider = actionsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    injectActions(instance, actionsProvider.get());
    injectScope(instance, scopeProvider.get());
  }

  public static MembersInjector<NotificationActionReceiver> create(
      Provider<NotificationActions> actionsProvider, Provider<CoroutineScope> scopeProvider) {
    return new NotificationActionReceiver_MembersInjector(actionsProvider, scopeProvider);
  }

  public static void injectActions(NotificationActionReceiver instance,
      NotificationActions actions) {
    // Direct assignment requires the actions field to be non-private and visible from this
    // package.
    instance.actions = actions;
  }

  public static void injectScope(NotificationActionReceiver instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
