/*
 * Writes dependencies into the fields of a PikoPushService that already exists, rather than
 * constructing one. injectMembers resolves the PushRegistrar, the PushMessageHandler and the
 * coroutine scope in that order, assigning each through its own static method. The static methods
 * can also be used alone to set a single field.
 */
package de.quavilin.pikopop.push;

import dagger.MembersInjector;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class PikoPushService_MembersInjector implements MembersInjector<PikoPushService> {
  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<PushMessageHandler> handlerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private PikoPushService_MembersInjector(Provider<PushRegistrar> registrarProvider,
      Provider<PushMessageHandler> handlerProvider, Provider<CoroutineScope> scopeProvider) {
    this.registrarProvider = registrarProvider;
    this.handlerProvider = handlerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public void injectMembers(PikoPushService instance) {
    // Every call resolves all three providers, so injecting the same service twice replaces each
    // field with whatever the providers return at that moment.
    injectRegistrar(instance, registrarProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectScope(instance, scopeProvider.get());
  }

  public static MembersInjector<PikoPushService> create(
      Provider<PushRegistrar> registrarProvider, Provider<PushMessageHandler> handlerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new PikoPushService_MembersInjector(registrarProvider, handlerProvider, scopeProvider);
  }

  public static void injectRegistrar(PikoPushService instance, PushRegistrar registrar) {
    instance.registrar = registrar;
  }

  public static void injectHandler(PikoPushService instance, PushMessageHandler handler) {
    instance.handler = handler;
  }

  public static void injectScope(PikoPushService instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
