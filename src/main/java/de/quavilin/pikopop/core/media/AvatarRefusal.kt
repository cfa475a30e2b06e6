/*
 * Reasons for refusing an avatar, such as TooLarge with the byte size and the server's limit.
 */
package de.quavilin.pikopop.core.media

sealed interface AvatarRefusal {

    data class TooLarge(val bytes: Long, val serverMax: Long) : AvatarRefusal
}
