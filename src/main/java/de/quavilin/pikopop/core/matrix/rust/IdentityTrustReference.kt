/*
 * Binds one RustRoomTimeline's identityTrust as a suspending (String) -> MemberTrust function
 * value.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MemberTrust
import kotlin.jvm.internal.FunctionReferenceImpl

private class IdentityTrustReference(target: RustRoomTimeline) :
    FunctionReferenceImpl(2, target, RustRoomTimeline::class.java, "identityTrust", "identityTrust(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    suspend (String) -> MemberTrust {
    override suspend fun invoke(p1: String): MemberTrust {
        // The cast holds because the constructor binds a RustRoomTimeline as the receiver.
        return (this.receiver as RustRoomTimeline).identityTrust(p1)
    }
}
