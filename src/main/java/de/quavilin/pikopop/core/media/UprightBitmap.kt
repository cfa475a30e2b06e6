package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.Matrix

/** Rotates and optionally mirrors; returns the bitmap itself when the turn changes nothing. */
fun Bitmap.turnedBy(turn: ImageTurn): Bitmap =
    if (turn.isIdentity) {
        // Callers must compare with `!==` before recycling the input, because the same instance
        // may come back.
        this
    } else {
        Bitmap.createBitmap(
            this,
            0,
            0,
            width,
            height,
            Matrix().apply {
                // Rotation is applied before the mirror, so the flip acts on rotated axes.
                // Swapping them changes the result for 90 and 270 degrees.
                postRotate(turn.degrees.toFloat())
                if (turn.mirrored) postScale(-1f, 1f)
            },
            true,
        )
    }

/** Scales to exactly the target size; returns the bitmap itself when it already matches. */
fun Bitmap.scaledTo(target: PixelSize): Bitmap =
    if (width == target.width && height == target.height) {
        this
    } else {
        Bitmap.createScaledBitmap(this, target.width, target.height, true)
    }
