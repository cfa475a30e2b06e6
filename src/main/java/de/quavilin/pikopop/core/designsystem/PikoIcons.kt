package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/** The bold icon stroke-width. */
private const val PIKO_BOLD: Float = 2.4f

/**
 * The em-square the icon source paths are drawn in (viewBox = grid in the Compose viewport).
 */
private const val PIKO_GRID: Float = 20f

/** The thin stroke-width used by [stroked] by default. */
private const val PIKO_HAIRLINE: Float = 2f

/** The bottom-nav glyphs' em-square (a `0 0 24 24` viewBox). */
private const val PIKO_NAV_GRID: Float = 24f

/** The regular icon stroke-width. */
private const val PIKO_STROKE: Float = 2.2f

// The tint is a PLACEHOLDER: the real tint is applied at the use site. Hoisted once (not
// allocated per `stroked`/`filled`/`softFilled` call) since every glyph shares it.
private val pikoIconTintPlaceholder = SolidColor(Color.Black)

/**
 * Builds a named icon: [content] runs on an [ImageVector.Builder] sized [grid] dp × [grid] dp
 * with a [grid] × [grid] viewport. [PIKO_GRID] is the default.
 */
internal fun pikoIcon(
    name: String,
    grid: Float = PIKO_GRID,
    content: ImageVector.Builder.() -> Unit,
): ImageVector = ImageVector.Builder(
    name = "PikoIcons.$name",
    defaultWidth = grid.dp,
    defaultHeight = grid.dp,
    viewportWidth = grid,
    viewportHeight = grid,
).apply(content).build()

/**
 * An outlined glyph: stroked with the placeholder tint at [strokeWidth] (default
 * [PIKO_HAIRLINE]), round cap and join, no fill.
 */
internal fun ImageVector.Builder.stroked(
    strokeWidth: Float = PIKO_HAIRLINE,
    draw: PathBuilder.() -> Unit,
) =
    addPath(
        pathData = PathBuilder().apply(draw).nodes,
        pathFillType = PathFillType.NonZero,
        name = "",
        // stroke black (placeholder, the at-use tint), fill none
        stroke = pikoIconTintPlaceholder,
        strokeAlpha = 1f,
        fill = null,
        fillAlpha = 1f,
        strokeLineWidth = strokeWidth,
        strokeLineJoin = StrokeJoin.Round,
        strokeLineCap = StrokeCap.Round,
        strokeLineMiter = 4f,
    )

/** A filled glyph: filled with the placeholder tint, no stroke. */
internal fun ImageVector.Builder.filled(draw: PathBuilder.() -> Unit) =
    addPath(
        pathData = PathBuilder().apply(draw).nodes,
        // stroke none, fill black (placeholder, the at-use tint)
        stroke = null,
        strokeAlpha = 1f,
        fill = pikoIconTintPlaceholder,
        fillAlpha = 1f,
    )

/**
 * A glyph both filled and stroked with the placeholder tint: a 2-unit stroke with round cap and
 * join over a solid fill.
 */
internal fun ImageVector.Builder.softFilled(draw: PathBuilder.() -> Unit) =
    addPath(
        pathData = PathBuilder().apply(draw).nodes,
        pathFillType = PathFillType.NonZero,
        name = "",
        fill = pikoIconTintPlaceholder,
        fillAlpha = 1f,
        stroke = pikoIconTintPlaceholder,
        strokeAlpha = 1f,
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        strokeLineMiter = 4f,
    )

/** A rounded speech bubble with its tail at the lower left. */
internal fun PathBuilder.speechBubble() {
    moveTo(4f, 11f)
    curveToRelative(0f, -3.9f, 3.6f, -7f, 8f, -7f)
    // The reflective curves mirror the previous control point, so the bubble's outline stays
    // smooth at each join.
    reflectiveCurveToRelative(8f, 3.1f, 8f, 7f)
    reflectiveCurveToRelative(-3.6f, 7f, -8f, 7f)
    curveToRelative(-1f, 0f, -2f, -0.1f, -2.9f, -0.4f)
    // This is the tail's tip, the only point outside the rounded body.
    lineTo(5f, 20f)
    lineToRelative(1.1f, -3.7f)
    curveTo(4.8f, 15f, 4f, 13.1f, 4f, 11f)
    close()
}

/** The body of a bell. */
internal fun PathBuilder.bell() {
    moveTo(4.8f, 14.6f)
    curveToRelative(1f, -1f, 1.4f, -2f, 1.4f, -3.4f)
    verticalLineTo(8.8f)
    // The arc radius is half its 7.6 horizontal span, so the top is a half circle from x 6.2 to x
    // 13.8. With the 1.4 flares on each side the body spans x 4.8 to 15.2, centred on x 10.
    arcToRelative(3.8f, 3.8f, 0f, false, true, 7.6f, 0f)
    verticalLineTo(11.2f)
    curveToRelative(0f, 1.4f, 0.4f, 2.4f, 1.4f, 3.4f)
    close()
}

/** The bell's clapper: a small arc under the body. */
internal fun PathBuilder.clapper() {
    moveTo(8.2f, 16.4f)
    // The path is left open and is meant for stroking, since a fill would close it into a flat
    // sliver.
    arcToRelative(1.9f, 1.9f, 0f, false, false, 3.6f, 0f)
}

/** A five-point star on the 20-unit grid. */
internal fun PathBuilder.fivePointStar() {
    // The points are mirrored about x 10 (for example 11.82 and 8.18), so the star is centred
    // horizontally.
    moveTo(10f, 2.9f)
    lineTo(11.82f, 7.49f)
    lineTo(16.75f, 7.78f)
    lineTo(12.95f, 10.96f)
    lineTo(14.23f, 15.75f)
    lineTo(10f, 13.1f)
    lineTo(5.77f, 15.75f)
    lineTo(7.05f, 10.96f)
    lineTo(3.25f, 7.78f)
    lineTo(8.18f, 7.49f)
    close()
}

/** A full circle drawn as two half arcs. */
internal fun PathBuilder.circle(centerX: Float, centerY: Float, radius: Float) {
    moveTo(centerX - radius, centerY)
    // The circle is split into two half arcs because a single arc whose end equals its start draws
    // nothing. For example, with centre (10, 10) and radius 3 it starts at (7, 10), arcs to (13,
    // 10), then back.
    arcToRelative(radius, radius, 0f, true, true, radius * 2f, 0f)
    arcToRelative(radius, radius, 0f, true, true, -radius * 2f, 0f)
    close()
}

/** A rectangle with all four corners rounded by [radius]. */
internal fun PathBuilder.roundedRect(left: Float, top: Float, right: Float, bottom: Float, radius: Float) {
    // The radius must not exceed half the width or half the height, or the straight edges run
    // backwards. For example, with left 2, right 18 and radius 3, the top edge goes from x 5 to x
    // 15.
    val innerLeft = left + radius
    moveTo(innerLeft, top)
    lineTo(right - radius, top)
    // The sweep flag is true on every corner, so the outline is traced clockwise in the y-down
    // viewport.
    arcToRelative(radius, radius, 0f, false, true, radius, radius)
    lineTo(right, bottom - radius)
    arcToRelative(radius, radius, 0f, false, true, -radius, radius)
    lineTo(innerLeft, bottom)
    arcToRelative(radius, radius, 0f, false, true, -radius, -radius)
    lineTo(left, top + radius)
    arcToRelative(radius, radius, 0f, false, true, radius, -radius)
    close()
}
