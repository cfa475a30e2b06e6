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
        strokeLineWidth = PIKO_HAIRLINE,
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

/** Custom icon set of the app; each icon is built lazily on first access. */
object PikoIcons {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build a single
     * ImageVector, which every later read reuses.
     */
    val Chat: ImageVector by lazy { pikoIcon("Chat", PIKO_NAV_GRID) { stroked { speechBubble() } } }

    val Sticker: ImageVector by lazy {
        pikoIcon("Sticker", PIKO_NAV_GRID) {
            stroked(strokeWidth = PIKO_STROKE) { roundedRect(3.5f, 3.5f, 20.5f, 20.5f, 5f) }
            filled {
                circle(9f, 10f, 1.6f)
                circle(15f, 10f, 1.6f)
            }
            stroked(strokeWidth = PIKO_STROKE) {
                // The smile runs from (9, 14.5) to (12, 16) and mirrors back to (15, 14.5), so it
                // stays symmetric about x = 12, the middle of this 24-unit icon.
                moveTo(9f, 14.5f); curveToRelative(0.9f, 1f, 1.9f, 1.5f, 3f, 1.5f)
                reflectiveCurveToRelative(2.1f, -0.5f, 3f, -1.5f)
            }
        }
    }

    val Person: ImageVector by lazy {
        pikoIcon("Person", PIKO_NAV_GRID) {
            stroked { circle(12f, 8.5f, 3.5f) }
            stroked {
                moveTo(5f, 20f); curveToRelative(0.8f, -3.6f, 3.6f, -5.5f, 7f, -5.5f)
                reflectiveCurveToRelative(6.2f, 1.9f, 7f, 5.5f)
            }
        }
    }

    /**
     * Icons without 24f draw around a center of 10 (this cross meets at 10, 10), so paths cannot
     * move between the two kinds without shifting.
     */
    val Plus: ImageVector by lazy {
        pikoIcon("Plus") { stroked(strokeWidth = PIKO_BOLD) { moveTo(10f, 4f); verticalLineTo(16f); moveTo(4f, 10f); horizontalLineTo(16f) } }
    }

    val Close: ImageVector by lazy {
        pikoIcon("Close") { stroked(strokeWidth = PIKO_BOLD) { moveTo(5f, 5f); lineTo(15f, 15f); moveTo(15f, 5f); lineTo(5f, 15f) } }
    }

    val ChevronLeft: ImageVector by lazy {
        pikoIcon("ChevronLeft") { stroked(strokeWidth = PIKO_BOLD) { moveTo(12.4f, 4f); lineTo(6.4f, 10f); lineTo(12.4f, 16f) } }
    }

    val Search: ImageVector by lazy {
        pikoIcon("Search") {
            stroked { circle(9f, 9f, 6f) }
            stroked { moveTo(13.5f, 13.5f); lineTo(17.6f, 17.6f) }
        }
    }

    val Send: ImageVector by lazy {
        // The first subpath closes the paper-plane outline. The second is a separate stroke from
        // the tip (17.2, 3) to the inner corner (8.7, 11.3) that forms the fold.
        pikoIcon("Send") { stroked(strokeWidth = PIKO_STROKE) { moveTo(17.2f, 3f); lineTo(3f, 8.7f); lineTo(8.7f, 11.3f); lineTo(11.3f, 17f); close(); moveTo(17.2f, 3f); lineTo(8.7f, 11.3f) } }
    }

    val Mic: ImageVector by lazy {
        pikoIcon("Mic") {
            // Three radius-2.5 arcs and two verticals trace a capsule spanning x 7.5 to 12.5 and y
            // 2.5 to 11.5, centered on x = 10 like the stem.
            stroked { moveTo(10f, 2.5f); arcToRelative(2.5f, 2.5f, 0f, false, true, 2.5f, 2.5f); verticalLineTo(9f); arcToRelative(2.5f, 2.5f, 0f, false, true, -5f, 0f); verticalLineTo(5f); arcToRelative(2.5f, 2.5f, 0f, false, true, 2.5f, -2.5f); close() }
            // The radius-5 arc from (5, 9.5) to (15, 9.5) bottoms out at y 14.5, exactly where the
            // stem starts, so the strokes join.
            stroked { moveTo(5f, 9.5f); arcToRelative(5f, 5f, 0f, false, false, 10f, 0f); moveTo(10f, 14.5f); verticalLineTo(17.5f) }
        }
    }

    val Play: ImageVector by lazy {
        pikoIcon("Play") { softFilled { moveTo(7.8f, 5.6f); lineTo(14.6f, 10f); lineTo(7.8f, 14.4f); close() } }
    }

    val Pause: ImageVector by lazy {
        pikoIcon("Pause") { stroked(strokeWidth = 2.8f) { moveTo(8f, 5.4f); verticalLineTo(14.6f); moveTo(12f, 5.4f); verticalLineTo(14.6f) } }
    }

    val Stop: ImageVector by lazy { pikoIcon("Stop") { filled { roundedRect(5.6f, 5.6f, 14.4f, 14.4f, 2.6f) } } }

    val Bell: ImageVector by lazy {
        pikoIcon("Bell") { stroked { bell() }; stroked { clapper() } }
    }

    val Check: ImageVector by lazy {
        pikoIcon("Check") { stroked(strokeWidth = 2.6f) { moveTo(4f, 10.5f); lineTo(8f, 14.5f); lineTo(16f, 5.5f) } }
    }

    val Lock: ImageVector by lazy {
        pikoIcon("Lock") {
            stroked { roundedRect(4f, 9f, 16f, 17f, 2.5f) }
            // The radius-3 arc spans x 7 to 13, joining both shackle legs, which end at y 9.
            stroked { moveTo(7f, 9f); verticalLineTo(6.5f); arcToRelative(3f, 3f, 0f, false, true, 6f, 0f); verticalLineTo(9f) }
        }
    }

    /**
     * Star and StarOutline share fivePointStar, so editing that path changes both.
     */
    val Star: ImageVector by lazy { pikoIcon("Star") { softFilled { fivePointStar() } } }

    val StarOutline: ImageVector by lazy { pikoIcon("StarOutline") { stroked { fivePointStar() } } }

    val Reply: ImageVector by lazy {
        pikoIcon("Reply") {
            stroked(strokeWidth = PIKO_STROKE) { moveTo(8.6f, 5.4f); lineTo(3.8f, 10.2f); lineTo(8.6f, 15f) }
            stroked(strokeWidth = PIKO_STROKE) { moveTo(3.8f, 10.2f); horizontalLineTo(11.6f); curveToRelative(2.8f, 0f, 4.6f, 1.8f, 4.6f, 4.4f) }
        }
    }

    val Download: ImageVector by lazy {
        pikoIcon("Download") {
            stroked(strokeWidth = PIKO_BOLD) { moveTo(10f, 3.2f); verticalLineTo(12.4f); moveTo(6f, 8.4f); lineTo(10f, 12.4f); lineTo(14f, 8.4f) }
            stroked { moveTo(4.6f, 14.4f); verticalLineTo(16.4f); horizontalLineTo(15.4f); verticalLineTo(14.4f) }
        }
    }

    val File: ImageVector by lazy {
        pikoIcon("File") {
            stroked { moveTo(11.6f, 2.8f); horizontalLineTo(6.2f); curveToRelative(-1f, 0f, -1.8f, 0.8f, -1.8f, 1.8f); verticalLineTo(15.4f); curveToRelative(0f, 1f, 0.8f, 1.8f, 1.8f, 1.8f); horizontalLineTo(13.8f); curveToRelative(1f, 0f, 1.8f, -0.8f, 1.8f, -1.8f); verticalLineTo(6.8f); close() }
            // The fold runs between (11.6, 2.8) and (15.6, 6.8), the two corner points that
            // close() joins in the outline.
            stroked(strokeWidth = PIKO_HAIRLINE) { moveTo(11.6f, 2.8f); verticalLineTo(6.8f); horizontalLineTo(15.6f) }
            stroked(strokeWidth = PIKO_HAIRLINE) { moveTo(7.4f, 10.6f); horizontalLineTo(12.6f); moveTo(7.4f, 13.6f); horizontalLineTo(11f) }
        }
    }

    val Location: ImageVector by lazy {
        pikoIcon("Location") {
            stroked { moveTo(10f, 17.6f); curveTo(7.2f, 14.6f, 4.6f, 11.4f, 4.6f, 8.2f); curveTo(4.6f, 5.2f, 7f, 2.8f, 10f, 2.8f); curveTo(13f, 2.8f, 15.4f, 5.2f, 15.4f, 8.2f); curveTo(15.4f, 11.4f, 12.8f, 14.6f, 10f, 17.6f); close() }
            softFilled { circle(10f, 8.2f, 2f) }
        }
    }

    val Gallery: ImageVector by lazy {
        pikoIcon("Gallery") {
            stroked { roundedRect(2.8f, 4f, 17.2f, 16f, 2.6f) }
            stroked { moveTo(4.6f, 14.2f); lineTo(8.4f, 10.2f); lineTo(11.2f, 12.9f); lineTo(13.2f, 11f); lineTo(15.8f, 13.6f) }
            softFilled { circle(13.2f, 7.6f, 1.4f) }
        }
    }

    val ArrowUp: ImageVector by lazy {
        pikoIcon("ArrowUp") { stroked(strokeWidth = PIKO_BOLD) { moveTo(10f, 16.2f); verticalLineTo(4.4f); moveTo(5.2f, 9.2f); lineTo(10f, 4.4f); lineTo(14.8f, 9.2f) } }
    }

    val ArrowDown: ImageVector by lazy {
        pikoIcon("ArrowDown") { stroked(strokeWidth = PIKO_BOLD) { moveTo(10f, 3.8f); verticalLineTo(15.6f); moveTo(5.2f, 10.8f); lineTo(10f, 15.6f); lineTo(14.8f, 10.8f) } }
    }
}
