/*
 * Builds one PikoTheme per PikoThemeId from its light and dark palettes at object init, then
 * serves lookups by id, an enum-ordered list and a default.
 */
package de.quavilin.pikopop.core.designsystem

/** Registry over all theme variants. */
object PikoThemes {
    /**
     * The exhaustive when gives every id an entry, so getValue in of never misses.
     */
    private val byId: Map<PikoThemeId, PikoTheme> =
        PikoThemeId.entries.associateWith { id ->
            when (id) {
                PikoThemeId.Bubblegum -> PikoTheme(id, "Bubblegum", BubblegumLight, BubblegumDark)
                PikoThemeId.Traube -> PikoTheme(id, "Traube", TraubeLight, TraubeDark)
                PikoThemeId.Blaubeere -> PikoTheme(id, "Blaubeere", BlaubeereLight, BlaubeereDark)
                PikoThemeId.Kreide -> PikoTheme(id, "Kreide", KreideLight, KreideDark)
            }
        }

    /**
     * Calls of, so byId must stay declared above this line.
     */
    val all: List<PikoTheme> = PikoThemeId.entries.map(::of)

    /** The default variant. */
    val default: PikoTheme = of(PikoThemeId.Bubblegum)

    fun of(id: PikoThemeId): PikoTheme = byId.getValue(id)
}
