/*
 * Builds an OutgoingMessageSender for Dagger by taking a MatrixRepository and an OutboxStore from
 * their providers and passing both to MatrixModule.INSTANCE.outgoingMessageSender. Callers can
 * hold a factory made by create and call get, or call the static outgoingMessageSender directly
 * with instances they already have. Both paths end in the same null check.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore;
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender;

public final class MatrixModule_OutgoingMessageSenderFactory implements Factory<OutgoingMessageSender> {
  /**
   * Supplies the repository argument, and is asked once per get call.
   */
  private final Provider<MatrixRepository> repositoryProvider;

  private final Provider<OutboxStore> outboxProvider;

  private MatrixModule_OutgoingMessageSenderFactory(Provider<MatrixRepository> repositoryProvider,
      Provider<OutboxStore> outboxProvider) {
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public OutgoingMessageSender get() {
    // Java evaluates arguments left to right, so each call fetches the repository before the
    // outbox store.
    return outgoingMessageSender(repositoryProvider.get(), outboxProvider.get());
  }

  public static MatrixModule_OutgoingMessageSenderFactory create(
      Provider<MatrixRepository> repositoryProvider, Provider<OutboxStore> outboxProvider) {
    return new MatrixModule_OutgoingMessageSenderFactory(repositoryProvider, outboxProvider);
  }

  public static OutgoingMessageSender outgoingMessageSender(MatrixRepository repository,
      OutboxStore outbox) {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.outgoingMessageSender(repository, outbox));
  }
}
