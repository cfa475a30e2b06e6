/*
 * Binds one RustRoomTimeline's joinedMembers as a suspending function value that returns a list of
 * strings.
 */
package de.quavilin.pikopop.core.matrix.rust

import kotlin.jvm.internal.FunctionReferenceImpl

private class JoinedMembersReference(target: RustRoomTimeline) :
    FunctionReferenceImpl(1, target, RustRoomTimeline::class.java, "joinedMembers", "joinedMembers(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    suspend () -> List<String> {
    override suspend operator fun invoke(): List<String> {
        // The receiver is always the timeline passed in.
        return (this.receiver as RustRoomTimeline).`joinedMembers`()
    }
}
