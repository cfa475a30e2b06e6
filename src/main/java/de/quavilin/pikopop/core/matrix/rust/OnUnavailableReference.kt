/*
 * Binds one ReplyDetailsRequests' onUnavailable as a (String) -> Unit callback, so it can be
 * passed wherever a plain function is expected.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.room.ReplyDetailsRequests
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnUnavailableReference(target: ReplyDetailsRequests) :
    FunctionReferenceImpl(1, target, ReplyDetailsRequests::class.java, "onUnavailable", "onUnavailable(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String) {
        (this.receiver as ReplyDetailsRequests).onUnavailable(p1)
    }
}
