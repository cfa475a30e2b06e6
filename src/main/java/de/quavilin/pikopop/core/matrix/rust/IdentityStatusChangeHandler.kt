/*
 * Forwards SDK identity status changes into a producer channel as a map from user ID to trust.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MemberTrust
import kotlinx.coroutines.channels.ProducerScope
import org.matrix.rustcomponents.sdk.IdentityStatusChange
import org.matrix.rustcomponents.sdk.IdentityStatusChangeListener

internal class IdentityStatusChangeHandler(
    private val scope: ProducerScope<Map<String, MemberTrust>>,
) : IdentityStatusChangeListener {
    override fun call(identityStatusChange: List<IdentityStatusChange>) {
        // Any exception here is swallowed, so a failing batch is simply lost.
        runCatching {
            // Duplicate user IDs in one batch keep the last entry.
            scope.trySend(identityStatusChange.associate { it.userId to it.changedTo.toDomain() })
        }
    }
}
