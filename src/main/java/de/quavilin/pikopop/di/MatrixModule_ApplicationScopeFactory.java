/*
 * Exposes MatrixModule's applicationScope as a Dagger factory that needs no inputs. create always
 * returns one shared factory instance, while each get asks the module again and rejects a null
 * scope.
 */
package de.quavilin.pikopop.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class MatrixModule_ApplicationScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return applicationScope();
  }

  public static MatrixModule_ApplicationScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope applicationScope() {
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.applicationScope());
  }

  private static final class InstanceHolder {
    static final MatrixModule_ApplicationScopeFactory INSTANCE = new MatrixModule_ApplicationScopeFactory();
  }
}
