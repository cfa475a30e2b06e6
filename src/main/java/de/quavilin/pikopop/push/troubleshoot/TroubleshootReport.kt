package de.quavilin.pikopop.push.troubleshoot

/**
 * The plain-text report a person copies or shares, built from the collected
 * findings with secrets and Matrix identifiers removed.
 */
object TroubleshootReport {
    private const val REMOVED = "[entfernt]"

    // Matches a Matrix user, room or alias ID, leading sigil and optional port included.
    private val MATRIX_ID = Regex("""[@!#$][^\s:,]+:[A-Za-z0-9.\-]+(:\d+)?""")

    /**
     * Render [facts], [states] and the recent [pushes] into the report text.
     * Every non-blank entry of [secrets] is replaced by a placeholder, as is
     * every Matrix ID.
     */
    fun text(
        facts: ReportFacts,
        states: Map<TroubleshootStep, CheckState>,
        secrets: List<String>,
        pushes: List<String> = emptyList(),
    ): String {
        // Every step is listed in enum order, even without a check; a step missing from states
        // prints as not run.
        val lines =
            listOf(
                "Piko Pop: Benachrichtigungen prüfen",
                "App: ${facts.appVersion}",
                "Android: ${facts.androidVersion}",
                "Verteiler: ${facts.distributorPackage ?: "keiner"}",
                "Gateway: ${facts.gatewayHost ?: "keiner"}",
                "",
            ) +
                TroubleshootStep.entries.map { step ->
                    val state = states[step] ?: CheckState.Waiting
                    "${step.title}: ${describe(state)}"
                } + listOf("", "Letzte Pushes:") + pushes
        return redact(
            text = lines.joinToString(separator = "\n"),
            secrets = secrets,
        )
    }

    private fun describe(state: CheckState): String =
        when (state) {
            CheckState.Waiting -> "[nicht gelaufen]"
            CheckState.Running -> "[läuft]"
            is CheckState.Skipped -> "[übersprungen, wartet auf ${state.waitsFor.title}]"
            is CheckState.Done -> "[${label(state.verdict)}] ${state.verdict.finding}"
        }

    private fun label(verdict: CheckVerdict): String =
        when (verdict) {
            is CheckVerdict.Passed -> "ok"
            is CheckVerdict.Warning -> "Warnung"
            is CheckVerdict.Failed -> "Fehler"
            is CheckVerdict.AwaitingUser -> "wartet auf dich"
        }

    private fun redact(
        text: String,
        secrets: List<String>,
    ): String {
        var out = text
        // Blank entries are dropped because a whitespace secret would replace every matching space
        // in the report.
        secrets.filter { it.isNotBlank() }.forEach { out = out.replace(it, REMOVED) }
        // IDs are removed after the secrets, so a secret that contains a Matrix ID still matches
        // in full.
        return out.replace(MATRIX_ID, REMOVED)
    }
}
