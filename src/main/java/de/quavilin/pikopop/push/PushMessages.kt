package de.quavilin.pikopop.push

/**
 * The user-facing push texts, derived purely from the [PushState] handed in.
 */
object PushMessages {

    /**
     * What the user gets without working push: new messages arrive only at the
     * next sync.
     */
    const val CATCH_UP_FALLBACK = "Ohne Push holt Piko Pop neue Nachrichten erst beim nächsten Abgleich."

    /**
     * No else branch, so every new PushState must get a headline here before this compiles.
     */
    fun headline(state: PushState): String = when (state) {
        PushState.Unknown -> "Push wird geprüft"
        PushState.Off -> "Push ist aus"
        PushState.NoDistributor -> "Kein Verteiler installiert"
        is PushState.Registering -> "Wird angemeldet"
        is PushState.NoGateway -> "Dieser Verteiler kann kein Matrix"
        is PushState.Failed -> "Push konnte nicht eingerichtet werden"
        is PushState.DistributorGone -> "Verteiler nicht mehr da"
        is PushState.Registered -> if (state.notificationsPermitted) {
            "Push ist aktiv"
        } else {
            "Push ist an, aber stumm"
        }
        is PushState.ChooseDistributor -> "Verteiler auswählen"
    }

    /**
     * Five texts (Off, NoDistributor, DistributorGone, NoGateway, Failed) end with the
     * CATCH_UP_FALLBACK sentence written out rather than referenced, so editing the constant
     * leaves them unchanged. Candidate labels are joined with ", ", for example "A, B". A Failed
     * reason is closed with a full stop before "Versuche es erneut.", whether it brings one or not.
     */
    fun detail(state: PushState): String = when (state) {
        PushState.Unknown -> "Piko Pop schaut nach, welche Verteiler auf diesem Gerät sind."

        PushState.Off -> "Schalte Push ein, damit neue Nachrichten sofort ankommen. " +
            "Ohne Push holt Piko Pop neue Nachrichten erst beim nächsten Abgleich."

        PushState.NoDistributor ->
            "UnifiedPush braucht eine Verteiler-App — zum Beispiel ntfy. " +
                "Installiere eine und schalte Push dann ein. " +
                "Ohne Push holt Piko Pop neue Nachrichten erst beim nächsten Abgleich."

        is PushState.ChooseDistributor ->
            "Mehrere Verteiler sind installiert: ${state.candidates.joinToString { it.label }}. " +
                "Wähle einen aus."

        is PushState.DistributorGone ->
            "Der bisherige Verteiler (${state.packageName}) ist nicht mehr installiert. " +
                "Wähle einen anderen. Ohne Push holt Piko Pop neue Nachrichten erst beim nächsten Abgleich."

        is PushState.Registering ->
            "${state.distributor.label} richtet die Zustellung ein."

        is PushState.NoGateway ->
            "${state.host} kann Matrix-Pushs nicht weiterleiten. " +
                "Nimm einen Verteiler mit Matrix-Gateway, zum Beispiel ntfy.sh. " +
                "Ohne Push holt Piko Pop neue Nachrichten erst beim nächsten Abgleich."

        is PushState.Registered ->
            if (state.notificationsPermitted) {
                "Neue Nachrichten kommen über ${state.distributor.label}. " +
                    "Nur die Ereignis-Kennung verlässt dein Gerät."
            } else {
                "Pushs kommen an, aber Android darf sie nicht anzeigen. " +
                    "Erlaube Benachrichtigungen in den Einstellungen."
            }

        is PushState.Failed ->
            "${state.reason.removeSuffix(".")}. Versuche es erneut. " +
                "Ohne Push holt Piko Pop neue Nachrichten erst beim nächsten Abgleich."
    }

    /**
     * Registered alone is not enough: without notification permission push counts as not working,
     * and the catch-up fallback is offered.
     */
    fun isWorking(state: PushState): Boolean =
        state is PushState.Registered && state.notificationsPermitted

    /** Whenever push is not working, only the catch-up sync is left. */
    fun offersCatchUpFallbackOnly(state: PushState): Boolean = !isWorking(state)

    /**
     * Only these two states offer a retry. DistributorGone and NoDistributor ask for a distributor
     * to be chosen or installed instead.
     */
    fun offersRetry(state: PushState): Boolean = state is PushState.Failed || state is PushState.NoGateway
}
