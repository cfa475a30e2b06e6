package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import de.quavilin.pikopop.core.designsystem.ChatPattern
import de.quavilin.pikopop.core.designsystem.ChatPatternMotifs
import de.quavilin.pikopop.core.designsystem.PatternMark
import kotlin.math.roundToInt

/**
 * Paints the chat surface’s motif for the given [ChatPattern], tiled across
 * the whole backdrop at a faint alpha.
 *
 * The tile is rasterised once per (pattern, colour, density) into an
 * [ImageBitmap] and wrapped in an [ImageShader], which repeats it in both
 * directions across the backdrop.
 *
 * The tile is drawn in the opaque tint and [BACKDROP_ALPHA] is applied when
 * the backdrop is painted, so every pattern reads at the same ghost weight.
 */
@Composable
fun ChatPatternBackdrop(pattern: ChatPattern, color: Color, modifier: Modifier = Modifier) {
  val density = LocalDensity.current
  // The tile is re-rasterised only when pattern, colour or density change. Alpha is forced to 1 so
  // the faintness comes only from BACKDROP_ALPHA.
  val brush = remember(pattern, color, density) {
    ShaderBrush(
      ImageShader(
        image = patternTile(pattern, color.copy(alpha = 1f), density),
        tileModeX = TileMode.Repeated,
        tileModeY = TileMode.Repeated,
      ),
    )
  }
  Canvas(
    modifier = modifier.graphicsLayer(),
    onDraw = remember(brush) {
      {
        // One rect covers the whole canvas, and the shader repeats the tile across it.
        drawRect(brush = brush, alpha = BACKDROP_ALPHA)
      }
    },
  )
}

/** How strongly the motif is laid over the surface. */
private const val BACKDROP_ALPHA = 0.14f

private fun patternTile(pattern: ChatPattern, color: Color, density: Density): ImageBitmap {
  val motif = ChatPatternMotifs.of(pattern)
  // Example: a tileDp of 48 at density 2.75 gives 132 px. The floor of 1 keeps ImageBitmap from
  // being asked for a zero-size image.
  val sizePx = (motif.tileDp * density.density).roundToInt().coerceAtLeast(1)
  val bitmap = ImageBitmap(sizePx, sizePx)
  val drawScope = CanvasDrawScope()
  // Marks use absolute fractions, so the tile is not mirrored in right-to-left layouts.
  val layoutDirection = LayoutDirection.Ltr
  drawScope.draw(density, layoutDirection, Canvas(bitmap), Size(sizePx.toFloat(), sizePx.toFloat())) {
    for (mark in motif.marks) {
      drawMark(mark, color, sizePx.toFloat())
    }
  }
  return bitmap
}

/** Draws one mark; its coordinates are fractions of the tile [edge]. */
private fun DrawScope.drawMark(mark: PatternMark, color: Color, edge: Float) {
  when (mark) {
    is PatternMark.Dot -> {
      val centre = Offset(mark.centre.x * edge, mark.centre.y * edge)
      // A positive ring draws an outline of that width centred on the radius. Otherwise the dot is
      // filled.
      if (mark.ring > 0f) {
        drawCircle(
          color = color,
          radius = mark.radius * edge,
          center = centre,
          style = Stroke(width = mark.ring * edge),
        )
      } else {
        drawCircle(color = color, radius = mark.radius * edge, center = centre)
      }
    }

    is PatternMark.Stroke -> {
      val path = Path()
      mark.points.forEachIndexed { index, point ->
        val x = point.x * edge
        val y = point.y * edge
        // The first point starts the path. An empty point list leaves the path empty, so nothing
        // is drawn.
        if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
      }
      drawPath(
        path = path,
        color = color,
        style = Stroke(width = mark.width * edge, cap = StrokeCap.Round, join = StrokeJoin.Round),
      )
    }
  }
}
