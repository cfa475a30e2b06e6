// Stand-in for media3's Presentation effect (androidx.media3:media3-effect), which no registry here
// serves. It holds only what Media3VideoCompressor calls: the output frame size it asks for, which
// the Transformer stand-in takes without applying it.
package androidx.media3.effect

import androidx.media3.common.Effect

class Presentation private constructor(val width: Int, val height: Int, val layout: Int) : Effect {
    companion object {
        const val LAYOUT_SCALE_TO_FIT = 0

        fun createForWidthAndHeight(width: Int, height: Int, layout: Int): Presentation = Presentation(width, height, layout)
    }
}
