/*
 * Converts the Rust SDK's live location shares into app models, replays the SDK's incremental list
 * diffs onto a caller-held list of those models, and sorts SDK failures into failure kinds. share
 * maps a single element, and apply calls it on every value a diff carries before handing the
 * result to the EntryUpdates helpers. failure passes an existing LiveLocationFailure through
 * unchanged and wraps any other throwable with a kind picked by the private kind extensions.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.LiveLocationFailure
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.LiveLocationPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.room.EntryUpdates
import de.quavilin.pikopop.core.matrix.room.GeoUri
import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.ErrorKind
import org.matrix.rustcomponents.sdk.LiveLocationException
import org.matrix.rustcomponents.sdk.LiveLocationShareUpdate

/**
 * Holds no state of its own; the list that apply changes belongs to the caller.
 */
internal object LiveLocationMapping {

    /**
     * lastLocation stays null when the share has no last location or its geo URI fails to parse, so a
     * share can exist without a point. A blank description becomes null, not an empty string.
     */
    fun share(share: org.matrix.rustcomponents.sdk.LiveLocationShare): LiveLocationShare =
        LiveLocationShare(
            beaconId = share.beaconId,
            userId = share.userId,
            startedAtMillis = share.startTs.saturatedMillis(),
            durationMillis = share.timeout.saturatedMillis(),
            lastLocation = share.lastLocation?.let { update ->
                GeoUri.parse(update.location.geoUri)?.let { position ->
                    LiveLocationPoint(
                        point = position,
                        timestampMillis = update.ts.saturatedMillis(),
                        description = update.location.description?.trim()?.takeIf { it.isNotBlank() },
                    )
                }
            },
        )

    /**
     * Changes shares in place, so the caller must feed it every diff in the order received: the
     * indices in Insert, Set, Remove and Truncate refer to the list as earlier diffs left it. For
     * example, [A, B] after PopFront becomes [B], and a later PushBack of C gives [B, C].
     */
    fun apply(shares: MutableList<LiveLocationShare>, update: LiveLocationShareUpdate) {
        when (update) {
            is LiveLocationShareUpdate.Append -> shares.addAll(update.values.map(::share))
            is LiveLocationShareUpdate.Clear -> shares.clear()
            is LiveLocationShareUpdate.PushFront -> EntryUpdates.insert(shares, 0, share(update.value))
            is LiveLocationShareUpdate.PushBack -> shares.add(share(update.value))
            is LiveLocationShareUpdate.PopFront -> EntryUpdates.removeAt(shares, 0)
            is LiveLocationShareUpdate.PopBack -> EntryUpdates.removeAt(shares, shares.lastIndex)
            is LiveLocationShareUpdate.Insert -> EntryUpdates.insert(shares, update.index.toIndex(), share(update.value))
            is LiveLocationShareUpdate.Set -> EntryUpdates.replace(shares, update.index.toIndex(), share(update.value))
            is LiveLocationShareUpdate.Remove -> EntryUpdates.removeAt(shares, update.index.toIndex())
            is LiveLocationShareUpdate.Truncate -> EntryUpdates.truncate(shares, update.length.toIndex())
            is LiveLocationShareUpdate.Reset -> {
                // Clearing first makes the list hold only the new values, so [A, B] reset with [C]
                // becomes [C], not [A, B, C].
                shares.clear()
                shares.addAll(update.values.map(::share))
            }
        }
    }

    /** Maps [failure] to a [LiveLocationFailure], classifying SDK errors by kind. */
    fun failure(failure: Throwable): LiveLocationFailure =
        failure as? LiveLocationFailure ?: LiveLocationFailure(failure.kind())

    /**
     * LiveLocationException gets its own mapping, and a Matrix API error is judged by its
     * ErrorKind. IllegalArgumentException means InvalidRequest, and every other throwable falls
     * back to Other.
     */
    private fun Throwable.kind(): LiveLocationFailureKind =
        when (this) {
            is LiveLocationException -> kind()
            is ClientException.MatrixApi -> kind.kind()
            is IllegalArgumentException -> LiveLocationFailureKind.InvalidRequest
            else -> LiveLocationFailureKind.Other
        }

    /**
     * Forbidden is the only Matrix API error kind with its own failure kind; all others become
     * Other.
     */
    private fun ErrorKind.kind(): LiveLocationFailureKind =
        when (this) {
            ErrorKind.Forbidden -> LiveLocationFailureKind.Forbidden
            else -> LiveLocationFailureKind.Other
        }

    /**
     * The when is used as an expression, so it must cover every LiveLocationException subtype; a
     * new subtype fails compilation here until it is mapped.
     */
    private fun LiveLocationException.kind(): LiveLocationFailureKind =
        when (this) {
            is LiveLocationException.NotLive -> LiveLocationFailureKind.NotLive
            is LiveLocationException.NotFound -> LiveLocationFailureKind.NotFound
            is LiveLocationException.Redacted -> LiveLocationFailureKind.Redacted
            is LiveLocationException.Stripped -> LiveLocationFailureKind.Stripped
            is LiveLocationException.Network -> LiveLocationFailureKind.Network
            is LiveLocationException.Deserialization -> LiveLocationFailureKind.Other
            is LiveLocationException.Other -> LiveLocationFailureKind.Other
        }
}
