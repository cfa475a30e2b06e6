package de.quavilin.pikopop.core.media

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.component.PikoAvatar
import de.quavilin.pikopop.core.matrix.model.avatarMediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail

/** The one thumbnail edge for every avatar. */
internal const val AVATAR_THUMBNAIL_EDGE = 192

/**
 * The avatar [MxcImage] for an `mxc://` URL, or null for an absent or
 * malformed one.
 */
public fun avatarImage(avatarUrl: String?): MxcImage? {
    val media = avatarMediaRef(avatarUrl) ?: return null
    // Both sides use the one edge, so every avatar requests the same square 192×192 thumbnail,
    // whatever its displayed size.
    return MxcImage(media, MediaThumbnail(width = AVATAR_THUMBNAIL_EDGE, height = AVATAR_THUMBNAIL_EDGE))
}

/**
 * The avatar an entity carries, rendered from its `mxc://` URL via [PikoAvatar].
 */
@Composable
public fun MatrixAvatar(
    name: String,
    avatarUrl: String?,
    modifier: Modifier = Modifier,
    size: Dp = 38.dp,
) {
    // size sets only the displayed size; the requested thumbnail stays 192×192 even for larger
    // avatars.
    PikoAvatar(name, modifier, image = avatarImage(avatarUrl), size = size)
}
