package de.quavilin.pikopop.core.media

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil3.BitmapImage
import coil3.Image
import coil3.compose.AsyncImage
import coil3.decode.BitmapFactoryDecoder
import coil3.request.ImageRequest

import de.quavilin.pikopop.core.matrix.model.MediaRef

/**
 * Renders one media ref through the Matrix media fetcher, with the animation limits of the
 * given [site].
 */
@Composable
fun StickerImage(
    source: MediaRef,
    contentDescription: String,
    animate: Boolean,
    modifier: Modifier = Modifier,
    /** Where the sticker is shown, which selects its animation limits. */
    site: AnimationSite? = AnimationSite.Timeline,
    /** Fired when the artwork cannot be shown. */
    onFailure: () -> Unit = {},
    /**
     * Fired once the image is delivered, with WHAT was delivered: [DeliveredArtwork.Still]
     * for a bitmap, [DeliveredArtwork.Animated] otherwise.
     */
    onDelivered: (DeliveredArtwork) -> Unit = {},
) {
    // Fresh per source and site.
    val refusal = remember(source, site) { AnimationRefusal() }
    // The request is built from the composition's context.
    val context = LocalContext.current
    // The site and refusal ride on the request as extras. That lets the fetch record a refused
    // animation into this same instance, which onSuccess reads.
    val request = ImageRequest.Builder(context)
        .data(MxcImage(source))
        .let { with(AnimationSiteExtra) { it.animationSite(site ?: AnimationSite.Timeline) } }
        // Records a refused animation so the delivery can report it.
        .let { with(AnimationRefusalExtra) { it.animationRefusal(refusal) } }
        // Stills decode with the plain bitmap factory.
        .apply { if (!animate) decoderFactory(BitmapFactoryDecoder.Factory()) }
        .build()
    // When animate is false, the bitmap-factory decoder makes delivery a BitmapImage, so it
    // reports Still. The breach is read at delivery time from the refusal remembered per source
    // and site, so a breach from an earlier source is never reported.
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        onError = { onFailure() },
        onSuccess = { onDelivered(deliveredArtwork(it.result.image, refusal.breach)) },
    )
}

/**
 * What a delivered image WAS: a `BitmapImage` is a [DeliveredArtwork.Still], carrying the
 * animation budget breach if there was one; anything else is [DeliveredArtwork.Animated].
 */
fun deliveredArtwork(image: Image, budgetBreach: BudgetBreach?): DeliveredArtwork =
    if (image is BitmapImage) DeliveredArtwork.Still(budgetBreach) else DeliveredArtwork.Animated
