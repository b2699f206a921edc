/*
 * Draws the rate-editing dialog and its counters. Every tap builds a changed copy of the rate and
 * passes it to onEvent. The dialog therefore holds no state of its own and shows whatever rate the
 * caller hands back. update, delete and dismiss go to their buttons unchanged.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.screens.confirmText
import org.cyvolor.shikiapp.shared.screens.dismissText
import org.cyvolor.shikiapp.shared.screens.trashIcon
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_delete
import shikiapp.composeapp.generated.resources.text_episodes
import shikiapp.composeapp.generated.resources.text_rate_chapters
import shikiapp.composeapp.generated.resources.text_score
import shikiapp.composeapp.generated.resources.text_status

/** Edits the status, score and episodes (chapters for manga) of [rate]; each change goes to [onEvent]. */
@Composable
fun DialogEditRate(
    rate: UserRate?,
    linkedType: LinkedType,
    isManga: Boolean,
    onEvent: (UserRate) -> Unit,
    update: () -> Unit,
    delete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With no rate there is no dialog at all, so a caller may keep this in composition while
    // nothing is selected.
    if (rate == null) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(update, content = confirmText) },
        dismissButton = {
            Row {
                TextButton(delete) {
                    trashIcon()
                    Text(stringResource(Res.string.text_delete))
                }
                TextButton(onDismiss, content = dismissText)
            }
        },
        title = { Text(rate.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(Res.string.text_status), style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    WatchStatus.entries.forEach {
                        // The chip check ignores case and a tap stores the lowercased name, so a
                        // status text matching an entry's name in any case selects that chip.
                        FilterChip(
                            selected = rate.status.equals(it.name, true),
                            onClick = { onEvent(rate.copy(status = it.name.lowercase())) },
                            label = { Text(stringResource(linkedType.getWatchStatusTitle(it))) }
                        )
                    }
                }
                // Score uses the same counter, so it stops at 0 going down.
                Counter(stringResource(Res.string.text_score), rate.score) { onEvent(rate.copy(score = it)) }
                // The type picks the field: anime edits episodes, and any other type edits
                // chapters. The other count keeps its value.
                if (linkedType == LinkedType.ANIME) Counter(stringResource(Res.string.text_episodes), rate.episodes) {
                    onEvent(rate.copy(episodes = it))
                } else Counter(stringResource(Res.string.text_rate_chapters), rate.chapters) {
                    onEvent(rate.copy(chapters = it))
                }
            }
        }
    )
}

/**
 * One labelled row with − and + buttons. It reports the new value and shows whatever value it is
 * given.
 */
@Composable
private fun Counter(label: String, value: Int, onChange: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label)
        Spacer(Modifier.weight(1f))
        // Stops at 0: at value 0 the minus button reports 0 again rather than −1.
        TextButton({ onChange((value - 1).coerceAtLeast(0)) }) { Text("−") }
        Text("$value")
        TextButton({ onChange(value + 1) }) { Text("+") }
    }
}
