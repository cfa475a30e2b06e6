package de.quavilin.pikopop.push.troubleshoot

/**
 * The steps of the troubleshooter in the order they run, each with its [title], the step it
 * depends on ([prerequisite]) and whether it is read again when the user comes back from
 * Android's own settings ([rereadOnReturn]).
 */
enum class TroubleshootStep(
    val title: String,
    val prerequisite: TroubleshootStep?,
    val rereadOnReturn: Boolean,
) {
    Display("Anzeige", null, true),
    AppBattery("Akku von Piko Pop", null, true),
    Account("Konto", null, false),
    Distributor("Verteiler", null, false),
    Battery("Akku des Verteilers", Distributor, true),
    Gateway("Gateway", Distributor, false),
    Pusher("Server", Gateway, false),
    Loopback("Testpush", Gateway, false),
    TestNotification("Testbenachrichtigung", Display, false),
}
