package de.quavilin.pikopop.core.matrix.room

/** Ableitet den Anzeigenamen eines Matrix-Raums. */
internal object RoomNaming {
    /** Anzeigename für Räume ohne heuristisch ableitbaren Namen. */
    const val UNNAMED = "Unbenannter Raum"

    /**
     * Benennt einen Raum. Der [rawName] ist die autoritative Raumbenennung der Homeserver.
     * Ohne diese wird aus den Namen aller übrigen Teilnehmenden eine Liste gebildet.
     */
    fun identify(
        isDirect: Boolean,
        rawName: String?,
        avatarUrl: String?,
        otherMembers: List<RoomMemberPreview>,
    ): RoomIdentity = when {
        // Ein 1:1-Raum zeigt den Anzeigenamen der Gegenseite, ersatzweise ihre Nutzer-ID.
        isDirect && otherMembers.size == 1 -> {
            // The direct case needs exactly one other member. A blank display name falls back to
            // the user ID, and the member's avatar takes precedence over the room avatar.
            val member = otherMembers.single()
            RoomIdentity(
                displayName = member.displayName?.takeIf { it.isNotBlank() } ?: member.userId,
                avatarUrl = member.avatarUrl ?: avatarUrl,
            )
        }
        // This is checked after the direct case, so a one-to-one room ignores its own name.
        !rawName.isNullOrBlank() -> RoomIdentity(rawName, avatarUrl)
        // Only a null display name falls back to the user ID here, and a blank one is kept. Two
        // members named A and B give "A, B".
        otherMembers.isNotEmpty() ->
            RoomIdentity(
                displayName = otherMembers.joinToString(", ") { it.displayName ?: it.userId },
                avatarUrl = avatarUrl,
            )
        else -> RoomIdentity(UNNAMED, avatarUrl)
    }

    /**
     * Benennt eine Einladung. Ein gesetzter Raumname bleibt der Normalfall. Fehlt er, wird der
     * Name bzw. die Nutzer-ID der einladenden Person verwendet; ein 1:1-Raum ohne Avatar
     * übernimmt zudem deren Avatar.
     */
    fun identifyInvitation(
        isDirect: Boolean,
        rawName: String?,
        avatarUrl: String?,
        inviter: RoomMemberPreview?,
    ): RoomIdentity = RoomIdentity(
        displayName = rawName?.takeIf(String::isNotBlank)
            ?: inviter?.displayName?.takeIf(String::isNotBlank)
            ?: inviter?.userId
            ?: UNNAMED,
        avatarUrl = avatarUrl ?: inviter?.takeIf { isDirect }?.avatarUrl,
    )
}
