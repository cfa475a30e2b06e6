/*
 * Builds VerificationViewModel instances from a SavedStateHandle provider and a SecurityRepository
 * provider stored by create. Each get call fetches the handle first and then the repository, and
 * passes both to newInstance. Because the handle comes from a provider, each view model receives
 * whatever handle that provider yields at construction time.
 */
package de.quavilin.pikopop.feature.security;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.SecurityRepository;

public final class VerificationViewModel_Factory implements Factory<VerificationViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SecurityRepository> repositoryProvider;

  private VerificationViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SecurityRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VerificationViewModel get() {
    // Produces a separate view model per call, so every instance gets its own fetched handle.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static VerificationViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SecurityRepository> repositoryProvider) {
    return new VerificationViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static VerificationViewModel newInstance(SavedStateHandle savedStateHandle,
      SecurityRepository repository) {
    return new VerificationViewModel(savedStateHandle, repository);
  }
}
