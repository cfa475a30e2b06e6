/*
 * Creates VoicePlayback objects for Dagger. Each get call takes a MediaRepository from the stored
 * provider and passes it to newInstance, which calls the constructor, so no instance is cached
 * here.
 */
package de.quavilin.pikopop.core.media;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MediaRepository;

public final class VoicePlayback_Factory implements Factory<VoicePlayback> {
  private final Provider<MediaRepository> repositoryProvider;

  private VoicePlayback_Factory(Provider<MediaRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VoicePlayback get() {
    return newInstance(repositoryProvider.get());
  }

  public static VoicePlayback_Factory create(Provider<MediaRepository> repositoryProvider) {
    return new VoicePlayback_Factory(repositoryProvider);
  }

  /**
   * Callers that already hold a repository can build a VoicePlayback directly, without a provider.
   */
  public static VoicePlayback newInstance(MediaRepository repository) {
    return new VoicePlayback(repository);
  }
}
