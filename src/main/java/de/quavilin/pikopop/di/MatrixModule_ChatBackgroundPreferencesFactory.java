/*
 * Supplies ChatBackgroundPreferences, the type ChatBackgroundViewModel takes as its first
 * constructor argument. It delegates to MatrixModule, passing a Context and a CoroutineScope from
 * the stored providers.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_ChatBackgroundPreferencesFactory implements Factory<ChatBackgroundPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_ChatBackgroundPreferencesFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ChatBackgroundPreferences get() {
    // The Context is fetched before the scope on every call, and nothing is cached, so each get
    // runs the module method again.
    return chatBackgroundPreferences(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_ChatBackgroundPreferencesFactory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_ChatBackgroundPreferencesFactory(contextProvider, scopeProvider);
  }

  public static ChatBackgroundPreferences chatBackgroundPreferences(Context context,
      CoroutineScope scope) {
    // A null result throws a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.chatBackgroundPreferences(context, scope));
  }
}
