/*
 * Defines the design system's three Compose font families. The display and body families register
 * one variable font file several times, once per FontWeight. Each entry pins the file's wght axis
 * to that same weight through variableWeight, so the entry Compose picks by weight renders at that
 * weight. The mono family uses a single static file at Normal weight.
 */
package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

/** Pins the `wght` axis of a variable font to [weight]. */
@OptIn(ExperimentalTextApi::class)
private fun variableWeight(weight: FontWeight): FontVariation.Settings =
    FontVariation.Settings(FontVariation.weight(weight.weight))

/**
 * Covers Medium through ExtraBold only. A request for Normal or lighter text falls back to one of
 * these entries through Compose's weight matching. When adding an entry, keep its weight and its
 * variableWeight argument equal.
 */
@OptIn(ExperimentalTextApi::class)
val PikoDisplayFontFamily = FontFamily(
    // Baloo 2 — variable `wght` (R.font.baloo2_variable, res/font/baloo2_variable.ttf,
    // variation axes: wght).
    Font(
        resId = R.font.baloo2_variable,
        weight = FontWeight.Medium,
        variationSettings = variableWeight(FontWeight.Medium),
    ),
    Font(
        resId = R.font.baloo2_variable,
        weight = FontWeight.SemiBold,
        variationSettings = variableWeight(FontWeight.SemiBold),
    ),
    Font(
        resId = R.font.baloo2_variable,
        weight = FontWeight.Bold,
        variationSettings = variableWeight(FontWeight.Bold),
    ),
    Font(
        resId = R.font.baloo2_variable,
        weight = FontWeight.ExtraBold,
        variationSettings = variableWeight(FontWeight.ExtraBold),
    ),
)

/**
 * Adds Normal to the display family's weights, so body text at the default weight finds an exact
 * entry rather than a fallback.
 */
@OptIn(ExperimentalTextApi::class)
val PikoBodyFontFamily = FontFamily(
    // Plus Jakarta Sans — variable `wght` (R.font.plus_jakarta_sans_variable,
    // res/font/plus_jakarta_sans_variable.ttf, variation axes: wght).
    Font(
        resId = R.font.plus_jakarta_sans_variable,
        weight = FontWeight.Normal,
        variationSettings = variableWeight(FontWeight.Normal),
    ),
    Font(
        resId = R.font.plus_jakarta_sans_variable,
        weight = FontWeight.Medium,
        variationSettings = variableWeight(FontWeight.Medium),
    ),
    Font(
        resId = R.font.plus_jakarta_sans_variable,
        weight = FontWeight.SemiBold,
        variationSettings = variableWeight(FontWeight.SemiBold),
    ),
    Font(
        resId = R.font.plus_jakarta_sans_variable,
        weight = FontWeight.Bold,
        variationSettings = variableWeight(FontWeight.Bold),
    ),
    Font(
        resId = R.font.plus_jakarta_sans_variable,
        weight = FontWeight.ExtraBold,
        variationSettings = variableWeight(FontWeight.ExtraBold),
    ),
)

/**
 * Registers one static face at Normal with no variation settings. Requests for heavier monospace
 * text get this face, which Compose may draw with synthesized bold.
 */
val PikoMonoFontFamily = FontFamily(
    Font(
        resId = R.font.dm_mono_regular,
        weight = FontWeight.Normal,
    ),
)
