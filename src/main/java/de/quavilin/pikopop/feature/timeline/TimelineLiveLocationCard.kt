package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.TimelineItem

import kotlinx.coroutines.delay

/**
 * A card rendering one location timeline message: the title, status,
 * coordinates and distance lines, a **Beenden** action when the share can be
 * stopped, and the caller's [footer]. Tapping the location info opens the
 * share's [LiveLocationItem.newestPoint] via [onOpen]; shares without a point
 * are not clickable.
 */
@Composable
@Suppress("LongParameterList") // renders a timeline row
fun LiveLocationCard(
    item: LiveLocationItem,
    container: Color,
    color: Color,
    onOpen: (GeoPoint, String) -> Unit,
    onStop: () -> Unit,
    footer: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tapping the location info opens the share's newest point; shares
    // without a location yet are not clickable.
    val openPoint = item.newestPoint
    // The local copy lets the click lambda pass a non-null point; without a point the row gets no
    // click handler.
    val openModifier = if (openPoint != null) {
        Modifier
            .clip(MaterialTheme.shapes.small)
            .clickable { onOpen(openPoint, item.mapsLabel) }
    } else {
        Modifier
    }
    @Suppress("Wrapping")
    Column(
        modifier = modifier
            .background(container)
            .padding(horizontal = 11.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Clip comes before clickable so the ripple stays inside the small shape; padding follows,
        // so the padded area is tappable too.
        Row(
            modifier = openModifier
                .fillMaxWidth()
                .padding(vertical = 2.dp)
                // One merged semantics node announcing the location info.
                .semantics(mergeDescendants = true) {
                    // The merged node announces item.description instead of the individual texts;
                    // the icon adds nothing because its description is null.
                    contentDescription = item.description
                },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A share that is no longer live gets a dimmed icon.
            Icon(
                PikoIcons.Location,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = if (item.live) color else color.copy(alpha = 0.6f),
            )
            Column(horizontalAlignment = Alignment.Start) {
                Text(item.title, color = color, style = MaterialTheme.typography.bodyMedium)
                // Situation status line.
                Text(item.status, color = color, style = MaterialTheme.typography.bodySmall)
                item.coordinates?.let {
                    Text(it, color = color.copy(alpha = 0.75f), style = pikoMonoTextStyle)
                }
                // The line is left out when both values are null; with only one value there is no
                // separator.
                listOfNotNull(item.distance, item.remaining).takeIf { it.isNotEmpty() }?.let {
                    Text(
                        it.joinToString(" · "),
                        color = color.copy(alpha = 0.75f),
                        style = pikoMonoTextStyle,
                    )
                }
            }
        }
        // The stop button sits outside the clickable row, so tapping it never opens the map.
        if (item.canStop) {
            TextButton(onClick = onStop) { Text("Beenden", color = color) }
        }
        footer()
    }
}

/**
 * A "you're sharing your location" banner with an always-visible stop action.
 */
@Composable
fun LiveLocationBanner(onStop: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(start = 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            PikoIcons.Location,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        // The weight makes the text take the free space, pushing the stop action to the end.
        Text(
            "Du teilst deinen Standort",
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
        )
        TextButton(onClick = onStop) { Text("Beenden") }
    }
}

/**
 * A banner shown while someone else in the room shares a live location,
 * showing [foreign]'s text and a view action [onView].
 */
@Composable
fun ForeignLiveLocationBanner(foreign: ForeignLiveLocation, onView: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(start = 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            PikoIcons.Location,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSecondaryContainer,
        )
        // One line with an ellipsis keeps the view action on screen for long text.
        Text(
            foreign.text,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
        )
        TextButton(onClick = onView) { Text("Anzeigen") }
    }
}

/**
 * Times derived from the clock can lag by up to 10 seconds.
 */
private const val LIVE_CLOCK_TICK_MILLIS = 10_000L

/**
 * A "now" clock that ticks every [LIVE_CLOCK_TICK_MILLIS] while any of [items]'
 * live shares is still live, and stops ticking once none is.
 */
@Composable
fun rememberLiveClock(items: List<TimelineItem>, shares: Collection<LiveLocationShare>): State<Long> {
    val clock = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticking reads the fresh list per tick (no relaunch on ticks);
    // relaunching happens only when items or shares change.
    val currentItems = rememberUpdatedState(items)
    val currentShares = rememberUpdatedState(shares)
    // Recomputed only when items or shares change, never on ticks; the effect relaunches whenever
    // items or shares change, so a stopped clock restarts for a newly live share.
    val anyLive = remember(items, shares) {
        LiveLocationItem.anyLive(items, shares, System.currentTimeMillis())
    }
    LaunchedEffect(anyLive, items, shares) {
        // Refresh on every (re)launch so the first live check and the shown time use the current
        // moment, not the time of first composition.
        clock.longValue = System.currentTimeMillis()
        // The loop ends as soon as no share is live at the last tick time, so the clock stops
        // without any change to items or shares. When anyLive is false, the effect only refreshes
        // the clock once.
        while (anyLive && LiveLocationItem.anyLive(currentItems.value, currentShares.value, clock.longValue)) {
            delay(LIVE_CLOCK_TICK_MILLIS)
            clock.longValue = System.currentTimeMillis()
        }
    }
    return clock
}
