/*
 * Top-level constants exposed on the JVM as class PackShareTextKt: the room-emotes state event
 * type and two user-facing messages.
 */
@file:JvmName("PackShareTextKt")

package de.quavilin.pikopop.core.matrix.sticker

const val ROOM_EMOTES_STATE_TYPE = "im.ponies.room_emotes"

const val ROOM_REFUSES_PACK = "Dieser Raum erlaubt es nicht, ein Pack hinzuzufügen"

const val PACK_LEFT_BEHIND = "Das Pack liegt jetzt in beiden Räumen — der alte Platz konnte nicht geräumt werden"
