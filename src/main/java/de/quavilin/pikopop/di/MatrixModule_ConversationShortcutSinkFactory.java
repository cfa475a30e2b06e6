/*
 * Supplies a ConversationShortcutSink by handing an AndroidConversationShortcuts object from the
 * stored provider to MatrixModule's conversationShortcutSink method, which returns the sink this
 * factory hands out.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.shortcut.AndroidConversationShortcuts;
import de.quavilin.pikopop.shortcut.ConversationShortcutSink;

public final class MatrixModule_ConversationShortcutSinkFactory implements Factory<ConversationShortcutSink> {
  private final Provider<AndroidConversationShortcuts> sinkProvider;

  private MatrixModule_ConversationShortcutSinkFactory(
      Provider<AndroidConversationShortcuts> sinkProvider) {
    this.sinkProvider = sinkProvider;
  }

  @Override
  public ConversationShortcutSink get() {
    return conversationShortcutSink(sinkProvider.get());
  }

  public static MatrixModule_ConversationShortcutSinkFactory create(
      Provider<AndroidConversationShortcuts> sinkProvider) {
    return new MatrixModule_ConversationShortcutSinkFactory(sinkProvider);
  }

  public static ConversationShortcutSink conversationShortcutSink(
      AndroidConversationShortcuts sink) {
    // The module method's result is checked and throws a NullPointerException if it is null.
    // Whether it returns the same object it received is decided in MatrixModule.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.conversationShortcutSink(sink));
  }
}
