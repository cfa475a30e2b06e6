/*
 * Forwards security states from the repository while signed in; for any other state it emits one
 * default SecurityState and then finishes.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<SecurityState>.emitSecurityStates(
    state: Any?,
    repository: RustMatrixRepository,
) {
    val updates =
        if (state !is SessionState.SignedIn) {
            // Unlike the profile and location streams, collectors still get a value when signed
            // out.
            flowOf(SecurityState())
        } else {
            repository.securityStates()
        }
    emitAll(updates)
}
