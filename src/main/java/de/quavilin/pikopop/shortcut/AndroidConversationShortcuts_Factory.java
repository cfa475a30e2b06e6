/*
 * Supplies AndroidConversationShortcuts objects to a dependency-injection graph. create wraps a
 * context provider and an icons provider, and each get call reads both providers and passes the
 * results to newInstance, which calls the constructor.
 */
package de.quavilin.pikopop.shortcut;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidConversationShortcuts_Factory implements Factory<AndroidConversationShortcuts> {
  private final Provider<Context> contextProvider;

  private final Provider<ConversationShortcutIcons> iconsProvider;

  /**
   * Private, so create is the only way to build one. It only stores the providers and does not
   * call them, so nothing is resolved until get runs.
   */
  private AndroidConversationShortcuts_Factory(Provider<Context> contextProvider,
      Provider<ConversationShortcutIcons> iconsProvider) {
    this.contextProvider = contextProvider;
    this.iconsProvider = iconsProvider;
  }

  @Override
  public AndroidConversationShortcuts get() {
    return newInstance(contextProvider.get(), iconsProvider.get());
  }

  public static AndroidConversationShortcuts_Factory create(Provider<Context> contextProvider,
      Provider<ConversationShortcutIcons> iconsProvider) {
    return new AndroidConversationShortcuts_Factory(contextProvider, iconsProvider);
  }

  public static AndroidConversationShortcuts newInstance(Context context,
      ConversationShortcutIcons icons) {
    return new AndroidConversationShortcuts(context, icons);
  }
}
