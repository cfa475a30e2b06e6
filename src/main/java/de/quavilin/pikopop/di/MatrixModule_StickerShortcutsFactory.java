/*
 * Supplies StickerShortcuts made by the MatrixModule singleton from an Android Context and a
 * CoroutineScope. create keeps both providers, and each get call resolves them anew and passes
 * them to the static stickerShortcuts method. That method can also be called directly with values
 * that are already resolved.
 */
package de.quavilin.pikopop.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.StickerShortcuts;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_StickerShortcutsFactory implements Factory<StickerShortcuts> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private MatrixModule_StickerShortcutsFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public StickerShortcuts get() {
    // The context is resolved before the scope, so a failing context provider stops the call
    // before the scope provider is asked.
    return stickerShortcuts(contextProvider.get(), scopeProvider.get());
  }

  public static MatrixModule_StickerShortcutsFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new MatrixModule_StickerShortcutsFactory(contextProvider, scopeProvider);
  }

  public static StickerShortcuts stickerShortcuts(Context context, CoroutineScope scope) {
    // checkNotNullFromProvides throws if the module hands back null.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.stickerShortcuts(context, scope));
  }
}
