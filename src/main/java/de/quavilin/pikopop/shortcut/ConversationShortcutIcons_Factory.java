/*
 * Builds ConversationShortcutIcons from a MediaRepository provider: create stores the provider,
 * and every get asks it for a repository and hands that to newInstance.
 */
package de.quavilin.pikopop.shortcut;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MediaRepository;

public final class ConversationShortcutIcons_Factory implements Factory<ConversationShortcutIcons> {
  private final Provider<MediaRepository> repositoryProvider;

  private ConversationShortcutIcons_Factory(Provider<MediaRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ConversationShortcutIcons get() {
    return newInstance(repositoryProvider.get());
  }

  public static ConversationShortcutIcons_Factory create(
      Provider<MediaRepository> repositoryProvider) {
    return new ConversationShortcutIcons_Factory(repositoryProvider);
  }

  /**
   * Static, so a caller that already holds a repository can build the object directly without
   * going through a provider.
   */
  public static ConversationShortcutIcons newInstance(MediaRepository repository) {
    return new ConversationShortcutIcons(repository);
  }
}
