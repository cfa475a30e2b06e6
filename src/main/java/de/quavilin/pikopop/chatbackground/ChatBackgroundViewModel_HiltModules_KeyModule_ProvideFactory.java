/*
 * Supplies the boolean map value for ChatBackgroundViewModel's key as a Dagger factory. create
 * hands out one shared instance, and get and provide both return KeyModule.provide(), which is
 * always true.
 */
package de.quavilin.pikopop.chatbackground;

import dagger.internal.Factory;

public final class ChatBackgroundViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatBackgroundViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatBackgroundViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class defers building the shared instance until create first touches it, and JVM
     * class initialization makes that one-time build thread-safe.
     */
    static final ChatBackgroundViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatBackgroundViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
