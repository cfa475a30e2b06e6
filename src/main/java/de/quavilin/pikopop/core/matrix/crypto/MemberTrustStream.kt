package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.MemberTrust
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object MemberTrustStream {
    /** A fresh member-trust map: seeded from the current members, then merged with later updates, never your own identity. */
    fun of(
        ownUserId: String,
        members: suspend () -> List<String>,
        identityTrust: suspend (String) -> MemberTrust,
        changes: Flow<Map<String, MemberTrust>>,
    ): Flow<Map<String, MemberTrust>> = flow {
        // Entries are only added or overwritten by later updates, never removed.
        val known = mutableMapOf<String, MemberTrust>()
        known.putAll(seed(ownUserId, members, identityTrust))
        // Each emission is a copy, so maps already handed to collectors never change.
        emit(known.toMap())
        // Updates may name the own user; those entries are dropped here as in the seed.
        changes.collect { changed ->
            known.putAll(changed.filterKeys { it != ownUserId })
            emit(known.toMap())
        }
    }

    /** The seed reads [members] and [identityTrust] independently: a failing member list yields an empty seed, and a
     * failing trust lookup degrades only that member to [MemberTrust.Unknown]. */
    private suspend fun seed(
        ownUserId: String,
        members: suspend () -> List<String>,
        identityTrust: suspend (String) -> MemberTrust,
    ): Map<String, MemberTrust> {
        val known = mutableMapOf<String, MemberTrust>()
        // distinct avoids a second trust lookup for a repeated member.
        runCatching { members() }.getOrDefault(emptyList())
            .asSequence()
            .distinct()
            .filterNot { it == ownUserId }
            .forEach { member -> known[member] = runCatching { identityTrust(member) }.getOrDefault(MemberTrust.Unknown) }
        return known
    }
}
