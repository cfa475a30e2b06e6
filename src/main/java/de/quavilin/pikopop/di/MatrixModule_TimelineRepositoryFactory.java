/*
 * Provides a TimelineRepository by passing a MatrixRepository to the MatrixModule singleton.
 * create wraps the provider, and get resolves it on every call and goes through the static
 * timelineRepository method. That method can also be called with a ready MatrixRepository.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.TimelineRepository;

public final class MatrixModule_TimelineRepositoryFactory implements Factory<TimelineRepository> {
  private final Provider<MatrixRepository> repositoryProvider;

  private MatrixModule_TimelineRepositoryFactory(Provider<MatrixRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TimelineRepository get() {
    return timelineRepository(repositoryProvider.get());
  }

  public static MatrixModule_TimelineRepositoryFactory create(
      Provider<MatrixRepository> repositoryProvider) {
    return new MatrixModule_TimelineRepositoryFactory(repositoryProvider);
  }

  public static TimelineRepository timelineRepository(MatrixRepository repository) {
    // checkNotNullFromProvides throws when the module returns null, so the binding never yields
    // null.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.timelineRepository(repository));
  }
}
