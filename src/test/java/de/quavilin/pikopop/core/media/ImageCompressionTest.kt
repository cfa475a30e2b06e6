/*
 * Checks the plan ImageCompression chooses for a picture's size and SDK level, and which MIME
 * types and animations skip compression.
 */
package de.quavilin.pikopop.core.media

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ImageCompressionTest {

    @Test
    fun largePhotosAreSampledAndScaledToTheLongEdge() {
        // Sample size 4 decodes 9000 × 6000 as 2250 × 1500, still above 2048. Scaling the long
        // edge to 2048 gives 6000 × 2048 / 9000 = 1365.3, so 1365. SDK 34 gets WebpLossy; SDK 29
        // gets WebpLegacy with no sampling or scaling.
        assertEquals(
            CompressionPlan(sampleSize = 4, target = PixelSize(2048, 1365), quality = 80, choice = CompressChoice.WebpLossy),
            ImageCompression.planFor(9000, 6000, sdkInt = 34),
        )
        assertEquals(
            CompressionPlan(sampleSize = 1, target = PixelSize(800, 600), quality = 80, choice = CompressChoice.WebpLegacy),
            ImageCompression.planFor(800, 600, sdkInt = 29),
        )
    }

    @Test
    fun animatedAndUndecodableImagesPassThrough() {
        assertEquals(CompressionSkip.Animated, ImageCompression.skipFor("image/webp", animated = true))
        assertEquals(CompressionSkip.NotDecodable, ImageCompression.skipFor("image/gif", animated = false))
        // Null means the image gets compressed. "IMAGE/JPEG" passing shows that the type is
        // matched regardless of case.
        assertNull(ImageCompression.skipFor("IMAGE/JPEG", animated = false))
    }
}
