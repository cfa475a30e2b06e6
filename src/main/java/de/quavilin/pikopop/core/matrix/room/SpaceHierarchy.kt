package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.SpaceSummary

/**
 * Die Räume, die "in" einem Space liegen: die Kinder des Spaces, verschachtelte Spaces
 * bis in ihre Tiefe mitgenommen. Für den Raumfilter "Spaces".
 *
 * Reine Logik über einer Snapshot-Liste, die der Aufrufer hereinreicht.
 */
public object SpaceHierarchy {

    /**
     * Raum-IDs aller Räume, die unter [spaceId] hängen, verschachtelte Unterspaces
     * mitgezählt. Unterspaces, die nicht in [spaces] stehen, werden übersprungen.
     *
     * Zyklusfest: jeder Space wird höchstens einmal besucht, auch wenn die
     * `m.space.child`-Ereignisse einen Kreis bilden.
     */
    public fun roomIdsIn(spaceId: String, spaces: List<SpaceSummary>): Set<String> {
        val byId = spaces.associateBy { it.roomId }
        val roomIds = mutableSetOf<String>()
        val visited = mutableSetOf<String>()
        // Breadth-first walk that starts at the space itself. The result holds only childRoomIds,
        // never the IDs of the spaces walked through.
        val queue = ArrayDeque(listOf(spaceId))
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            if (!visited.add(current)) continue
            // An unknown spaceId yields an empty set. Unknown sub-spaces are still marked visited,
            // so they are skipped again at once.
            val space = byId[current] ?: continue
            roomIds += space.childRoomIds
            queue += space.childSpaceIds
        }
        return roomIds
    }
}
