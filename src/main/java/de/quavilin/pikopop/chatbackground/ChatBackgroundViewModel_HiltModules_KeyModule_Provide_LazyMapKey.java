/*
 * Holds the same class-name key string for the boolean entry contributed by KeyModule, next to a
 * field typed as ChatBackgroundViewModel.
 */
package de.quavilin.pikopop.chatbackground;

public final class ChatBackgroundViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel";

  static ChatBackgroundViewModel keepFieldType;
}
