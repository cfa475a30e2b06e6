/*
 * Shows a chat's media in a fullscreen dialog as a three-column lazy grid: a full-width
 * date-section header, that section's square tiles, and finally one status footer.
 * MediaGalleryDialog reads state.placeholder to choose between the loading view, an empty or
 * failed notice, and the grid. GalleryGrid builds sections from the tiles, and GalleryTile sends
 * each tile to a veiled or an openable rendering depending on MediaVeil. The dialog owns the
 * LazyGridState shared with the grid, so it can watch scroll position and ask for the next page
 * through onNearEnd. Every user action leaves through the callbacks, and nothing here changes the
 * state.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.designsystem.component.PikoEmptyState
import de.quavilin.pikopop.core.designsystem.component.PikoIconButton
import de.quavilin.pikopop.core.designsystem.component.PikoIconTone
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.MxcImage
import de.quavilin.pikopop.core.media.VoiceDurationLabel
import java.time.ZoneId

/**
 * Headers and the footer span all three columns through maxLineSpan, so only tiles share a row.
 */
private const val GRID_COLUMNS = 3

/** How close (in grid items) the last visible item may get to the end before the next page is requested. */
private const val PAGE_AHEAD = 9

/**
 * Used for both row and column spacing, so the gaps between tiles are even in both directions.
 */
private val tileGap = 3.dp

/** Edge length in pixels of the thumbnails requested for the tiles. */
private const val TILE_EDGE = 320

/**
 * The chat's media as a square grid in a fullscreen dialog, grouped into sections.
 * Photos show their thumbnail (or the original when there is none), videos their poster frame.
 * Veiled media stays behind [MediaVeil] until revealed; tapping an unveiled tile opens it.
 */
@Composable
fun MediaGalleryDialog(
  state: MediaGalleryUiState,
  veil: MediaVeil,
  onClose: () -> Unit,
  onNearEnd: () -> Unit,
  onRetry: () -> Unit,
  onImageOpened: (MessageContent.Image) -> Unit,
  onVideoOpened: (MessageContent.Video) -> Unit,
  onMediaRevealed: (key: String) -> Unit,
) {
  // Created outside the Dialog so the near-end check below reads the same state that GalleryGrid
  // scrolls.
  val gridState = rememberLazyGridState()

  // Page in when the last visible item comes near the end of the grid. `totalItemsCount` counts
  // the section headers and the footer too, which only makes this a slightly early request.
  val nearEnd = remember {
    // derivedStateOf only reports a change when the boolean flips, not on every scroll frame. With
    // 40 items and PAGE_AHEAD 9, a last visible index of 31 gives true and 30 gives false. A grid
    // with no items counts as near the end, and so does the uncomposed grid while a placeholder
    // shows, so a first page is requested whenever canPaginate allows.
    derivedStateOf {
      val layout = gridState.layoutInfo
      // -1 stands for no visible item, which only passes the check when the total is zero.
      val last = layout.visibleItemsInfo.lastOrNull()?.index ?: -1
      layout.totalItemsCount == 0 || last >= layout.totalItemsCount - PAGE_AHEAD
    }
  }
  // The effect restarts whenever either key changes. If canPaginate drops during a load and comes
  // back while the view is still near the end, another page is requested. Pages keep loading until
  // the viewport moves away from the end.
  LaunchedEffect(nearEnd.value, state.canPaginate) {
    if (nearEnd.value && state.canPaginate) onNearEnd()
  }

  // Turning off the platform width lets the dialog cover the whole screen, and a back press or
  // outside dismiss goes to onClose.
  Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
      // Keeps the bar and the grid clear of system bars and cutouts while the surface still fills
      // the screen.
      Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        GalleryBar(onClose)
        // Only a null placeholder shows the grid. A Failed placeholder passes its reason through
        // as the subtitle.
        when (val placeholder = state.placeholder) {
          MediaGalleryPlaceholder.Loading -> GalleryLoading()
          MediaGalleryPlaceholder.Empty ->
            PikoEmptyState(
              title = "Noch keine Medien",
              subtitle = "In diesem Chat wurden noch keine Bilder oder Videos geschickt.",
            )
          is MediaGalleryPlaceholder.Failed ->
            PikoEmptyState(title = "Medien nicht verfügbar", subtitle = placeholder.reason)
          null ->
            GalleryGrid(
              state = state,
              gridState = gridState,
              veil = veil,
              onRetry = onRetry,
              onImageOpened = onImageOpened,
              onVideoOpened = onVideoOpened,
              onMediaRevealed = onMediaRevealed,
            )
        }
      }
    }
  }
}

@Composable
private fun GalleryBar(onClose: () -> Unit) {
  Column {
    Row(
      Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
      horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      PikoIconButton(PikoIcons.Close, "Medienübersicht schließen", onClose, tone = PikoIconTone.Ghost, touchSize = 36.dp)
      Text("Medien", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
  }
}

@Composable
private fun GalleryLoading() {
  Column(
    Modifier.fillMaxSize().padding(32.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
  ) {
    CircularProgressIndicator(Modifier.size(24.dp))
    Text(
      text = "Bilder und Videos werden gesucht …",
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      textAlign = TextAlign.Center,
    )
  }
}

@Composable
private fun GalleryGrid(
  state: MediaGalleryUiState,
  gridState: LazyGridState,
  veil: MediaVeil,
  onRetry: () -> Unit,
  onImageOpened: (MessageContent.Image) -> Unit,
  onVideoOpened: (MessageContent.Video) -> Unit,
  onMediaRevealed: (key: String) -> Unit,
) {
  // The zone is captured once per composition of the grid, so a system zone change while the
  // dialog is open does not regroup the tiles.
  val zone = remember { ZoneId.systemDefault() }
  // Keyed on the tile list, so the partition and labels are rebuilt only when the tiles change.
  val sections = remember(state.tiles, zone) { state.sections(zone) }

  // Keyed items keep the remembered scroll position stable across pagination: headers and tiles
  // are matched by key instead of by position.
  LazyVerticalGrid(
    columns = GridCells.Fixed(GRID_COLUMNS),
    modifier = Modifier.fillMaxSize(),
    state = gridState,
    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
    verticalArrangement = Arrangement.spacedBy(tileGap),
    horizontalArrangement = Arrangement.spacedBy(tileGap),
  ) {
    for (section in sections) {
      // Spanning the full line forces each section's first tile onto a new row.
      item(key = section.key, span = { GridItemSpan(maxLineSpan) }) {
        Text(
          text = section.label,
          modifier = Modifier.padding(start = 2.dp, top = 12.dp, bottom = 4.dp),
          style = MaterialTheme.typography.titleSmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
      val tiles = section.tiles
      // LazyGrid needs keys that are unique across the whole grid. Tile keys must therefore never
      // repeat across sections, and must not clash with a section key or with the footer key.
      items(tiles, key = { tile -> tile.key }) { tile ->
        GalleryTile(
          tile = tile,
          veil = veil,
          onImageOpened = onImageOpened,
          onVideoOpened = onVideoOpened,
          onMediaRevealed = onMediaRevealed,
        )
      }
    }
    // The footer is always the last item and is counted in totalItemsCount, so the near-end
    // threshold includes it.
    item(key = "fuss", span = { GridItemSpan(maxLineSpan) }) {
      GalleryFooter(state = state, onRetry = onRetry)
    }
  }
}

@Composable
private fun GalleryFooter(state: MediaGalleryUiState, onRetry: () -> Unit) {
  val paginationError = state.paginationError
  Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    // Order matters: a running load hides any earlier error, an error hides the start-of-chat
    // note, and with none of the three the footer is just empty padding.
    when {
      state.isPaginating -> CircularProgressIndicator(Modifier.size(20.dp))
      paginationError != null -> {
        // Soft-fail: what is loaded stays put, and one tap asks for the next page again.
        Text(
          text = paginationError,
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.error,
          textAlign = TextAlign.Center,
        )
        TextButton(onClick = onRetry) { Text("Erneut versuchen") }
      }
      state.startReached ->
        Text(
          "Hier fängt der Chat an",
          style = pikoMonoTextStyle,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
  }
}

@Composable
internal fun GalleryTile(
  tile: MediaGalleryTile,
  veil: MediaVeil,
  onImageOpened: (MessageContent.Image) -> Unit,
  onVideoOpened: (MessageContent.Video) -> Unit,
  onMediaRevealed: (key: String) -> Unit,
) {
  // Every tile is a square as wide as its column, whichever branch renders it.
  val modifier = Modifier.fillMaxWidth().aspectRatio(1f)
  when (tile) {
    is MediaGalleryTile.Image -> {
      // An image without a source composes nothing, which leaves an empty cell in its row.
      val source = tile.content.source ?: return
      // A veiled tile stays behind the veil until revealed; an unveiled one opens the viewer.
      if (veil.veils(tile.key, tile.content)) {
        VeiledImage(
          tile.content,
          source,
          onReveal = { onMediaRevealed(tile.key) },
          modifier = modifier,
        )
      } else {
        ImageTile(tile.content, source, modifier, onOpen = { onImageOpened(tile.content) })
      }
    }
    is MediaGalleryTile.Video -> {
      // VideoItem.of runs again only when the message content changes, not on every recomposition.
      val videoState = remember(tile.content) { VideoItem.of(tile.content) }
      if (veil.veils(tile.key, tile.content)) {
        VeiledVideo(videoState, onReveal = { onMediaRevealed(tile.key) }, frame = modifier)
      } else {
        VideoTile(tile.content, videoState, modifier, onOpen = { onVideoOpened(tile.content) })
      }
    }
  }
}

@Composable
private fun ImageTile(
  content: MessageContent.Image,
  source: MediaRef,
  modifier: Modifier,
  onOpen: () -> Unit,
) {
  val context = LocalContext.current
  // With no thumbnail the original is requested instead, still as a TILE_EDGE thumbnail through
  // MxcImage.
  val thumbnailSource = content.thumbnailSource ?: source
  // A subtype the renderer cannot decode stays a plain placeholder tile instead of a broken image.
  val decodable = MediaSizing.canDisplay(content.mimeType)
  Box(
    modifier
      .clip(MaterialTheme.shapes.small)
      .background(MaterialTheme.colorScheme.surfaceVariant)
      .clickable(onClick = onOpen)
      .semantics {
        contentDescription = content.caption?.takeIf { it.isNotBlank() } ?: "Bild, im Vollbild öffnen"
      },
    contentAlignment = Alignment.TopStart,
  ) {
    if (decodable) {
      // Asks for a 320×320 server thumbnail and limits decoding to 320 pixels, so a
      // full-resolution photo is never decoded for a small tile.
      val request =
        ImageRequest.Builder(context)
          .data(MxcImage(thumbnailSource, MediaThumbnail(width = TILE_EDGE, height = TILE_EDGE)))
          .size(TILE_EDGE)
          .build()
      // Crop fills the square and cuts off the overflow of non-square media.
      AsyncImage(
        model = request,
        contentDescription = null, // The tile itself is the button; the label lives on its semantics.
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
      )
    }
  }
}

@Composable
private fun VideoTile(
  content: MessageContent.Video,
  state: VideoItemState,
  modifier: Modifier,
  onOpen: () -> Unit,
) {
  val context = LocalContext.current
  val poster = state.poster
  // A missing duration means no duration badge is drawn.
  val duration = content.durationMillis?.let(VoiceDurationLabel::of)
  Box(
    modifier
      .clip(MaterialTheme.shapes.small)
      .background(MaterialTheme.colorScheme.surfaceVariant)
      .clickable(enabled = state.playable, onClick = onOpen)
      .semantics {
        contentDescription =
          if (state.playable) "Video, im Vollbild abspielen, ${state.description}"
          else "Dieses Video kann Piko Pop nicht abspielen"
      },
    contentAlignment = Alignment.Center,
  ) {
    // The poster is drawn first, so the play and duration badges declared after it sit on top.
    if (poster != null) {
      // Without a poster the tile keeps the plain surface and the play badge.
      val request =
        ImageRequest.Builder(context)
          .data(MxcImage(poster, MediaThumbnail(width = TILE_EDGE, height = TILE_EDGE)))
          .size(TILE_EDGE)
          .build()
      AsyncImage(
        model = request,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
      )
    }
    // The play badge is drawn for every video tile, playable or not, with or without a poster.
    Box(
      Modifier.size(34.dp).clip(RoundedCornerShape(50)).background(badgeScrim),
      contentAlignment = Alignment.Center,
    ) {
      Icon(PikoIcons.Play, null, Modifier.size(16.dp), tint = badgeInk)
    }
    if (duration != null) {
      // The outer padding keeps the badge away from the tile edge, and the padding after the
      // background is the space inside the pill around the text.
      Text(
        text = duration,
        modifier = Modifier.align(Alignment.BottomEnd).padding(5.dp)
          .clip(MaterialTheme.shapes.small).background(badgeScrim).padding(horizontal = 5.dp, vertical = 1.dp),
        style = pikoMonoTextStyle,
        color = badgeInk,
      )
    }
  }
}

/** Scrim behind tile badges: a fixed translucent black in both themes, so a badge stays legible over the photo. */
private val badgeScrim = Color(0x99000000)

/**
 * A near-white foreground for the play icon and the duration text, chosen to read against
 * badgeScrim in both themes.
 */
private val badgeInk = Color(0xFFF5F5F5)
