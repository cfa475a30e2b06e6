/*
 * Builds the German messages for NotAMember and NoDirectChat, inserting the id verbatim.
 */
package de.quavilin.pikopop.core.matrix.link

/** German wordings for deep-link outcomes. */
object DeepLinkTexts {
    fun notAMember(roomIdOrAlias: String): String = "Du bist kein Mitglied von $roomIdOrAlias"

    fun noDirectChat(userId: String): String = "Es gibt noch keinen Chat mit $userId"
}
