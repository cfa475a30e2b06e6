/*
 * Holds a German line saying that a received sticker did not land with the person.
 */
@file:JvmName("StickerAdoptionKt")

package de.quavilin.pikopop.core.media

const val STICKER_NOT_ADOPTED = "Der Sticker ist nicht bei dir gelandet"
