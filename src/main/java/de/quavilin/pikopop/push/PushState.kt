package de.quavilin.pikopop.push

/** Was die Push-Einstellungen dem Nutzer zeigen. */
sealed interface PushState {
    /** Der Zustand ist noch nicht ermittelt. */
    data object Unknown : PushState

    /** Kein Verteiler installiert. */
    data object NoDistributor : PushState

    /** Installiert, aber abgemeldet. */
    data object Off : PushState

    /** Mehrere Verteiler stehen zur Wahl. */
    data class ChooseDistributor(val candidates: List<DistributorApp>) : PushState

    /** Anmeldung beim Verteiler läuft. */
    data class Registering(val distributor: DistributorApp) : PushState

    /** Beim Verteiler angemeldet. */
    data class Registered(val distributor: DistributorApp, val notificationsPermitted: Boolean) : PushState

    /** Der Verteiler ist angemeldet, aber für [host] gibt es kein Gateway. */
    data class NoGateway(val distributor: DistributorApp, val host: String) : PushState

    /** Die Anmeldung ist gescheitert; [reason] sagt, woran. */
    data class Failed(val distributor: DistributorApp?, val reason: String) : PushState

    /** Der gemerkte Verteiler ist nicht mehr da. */
    data class DistributorGone(val packageName: String) : PushState
}
