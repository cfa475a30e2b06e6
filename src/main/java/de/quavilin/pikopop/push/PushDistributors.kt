package de.quavilin.pikopop.push

/**
 * Fixed text describing what the push messages are for.
 */
const val PIKO_POP_PUSH_PURPOSE = "Piko Pop meldet neue Nachrichten"

// Verwaltung der UnifiedPush-Distributoren.
interface PushDistributors {
    // Auf diesem Gerät wählbare Apps.
    fun installed(): List<DistributorApp>

    // Paketname des gespeicherten Distributors.
    fun saved(): String?

    // Wählt den Distributor mit diesem Paketnamen.
    fun use(packageName: String)

    // Meldet (oder entzieht) die Registrierung beim Distributor.
    fun register()
    /**
     * Counterpart of register(): withdraws the registration at the distributor.
     */
    fun unregister()

    // Vergisst den Distributor.
    fun forget()
}
