/*
 * Builds ChatBackgroundViewModel instances for Dagger. create wraps two providers, and each get
 * call pulls a ChatBackgroundPreferences and a SavedStateHandle from them and passes both to
 * newInstance, which calls the constructor. The factory keeps no instance of its own, so every get
 * yields a new view model.
 */
package de.quavilin.pikopop.chatbackground;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences;

public final class ChatBackgroundViewModel_Factory implements Factory<ChatBackgroundViewModel> {
  private final Provider<ChatBackgroundPreferences> preferencesProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private ChatBackgroundViewModel_Factory(
      Provider<ChatBackgroundPreferences> preferencesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.preferencesProvider = preferencesProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatBackgroundViewModel get() {
    // Both providers are read on every call, preferences first and then saved state, in the order
    // the constructor takes them.
    return newInstance(preferencesProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatBackgroundViewModel_Factory create(
      Provider<ChatBackgroundPreferences> preferencesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatBackgroundViewModel_Factory(preferencesProvider, savedStateHandleProvider);
  }

  public static ChatBackgroundViewModel newInstance(ChatBackgroundPreferences preferences,
      SavedStateHandle savedStateHandle) {
    return new ChatBackgroundViewModel(preferences, savedStateHandle);
  }
}
