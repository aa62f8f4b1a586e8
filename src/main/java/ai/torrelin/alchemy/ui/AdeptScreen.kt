/*
 * Renders the agent-run screen as a pure function of the view model's state: a target field with a
 * run or stop button, an optional error line, a scrolling feed of moves and notes, and a closing
 * status banner. User input goes back only through setTarget, start and stop, and every change
 * returns as a new state that recomposes the screen. A side effect tied to the feed size and
 * status scrolls the list so the newest entry or the banner stays in view.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.ui.theme.border
import ai.torrelin.alchemy.ui.theme.muted
import ai.torrelin.alchemy.ui.theme.paper
import ai.torrelin.alchemy.ui.theme.sand
import ai.torrelin.alchemy.ui.theme.starBg
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** «Адепт»: однокнопочный прогон агента до цели. */
@Composable
fun AdeptScreen(viewModel: AdeptViewModel) {
    // State is collected with lifecycle awareness, so collection pauses while the screen is not at
    // least started, and each new emission recomposes everything below.
    val s by viewModel.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // This one flag both locks the target field and chooses between the stop button and the run
    // button.
    val running = s.status == RunStatus.RUNNING

    // Новые ходы — вниз.
    LaunchedEffect(s.feed.size, s.status) {
        // Index feed.size is the trailing status item, because a non-empty feed hides the
        // placeholder: with 3 feed entries, indices 0 to 2 are entries and index 3 is the banner
        // slot. The effect is keyed on status as well, so a banner that appears without a new feed
        // entry still scrolls into view.
        if (s.feed.isNotEmpty()) listState.animateScrollToItem(s.feed.size)
    }

    Surface(Modifier.fillMaxSize(), color = paper) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field is disabled while running, so the target cannot change in the middle
                // of a run.
                OutlinedTextField(
                    value = s.target,
                    onValueChange = viewModel::setTarget,
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    enabled = !running,
                    placeholder = { Text(COPY.adept.targetHint) },
                )
                if (running) {
                    OutlinedButton(onClick = viewModel::stop) { Text(COPY.adept.stop) }
                } else {
                    // Start is enabled only for a target with non-whitespace text, so a target of
                    // "   " keeps the button disabled.
                    Button(onClick = viewModel::start, enabled = s.target.isNotBlank()) { Text(COPY.adept.run) }
                }
            }

            // The error line appears only while the state holds a non-null error, and it sits
            // between the input row and the feed.
            s.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            }

            // weight(1f) gives the list all the height left under the input row and the optional
            // error line.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).padding(top = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Плейсхолдер до первого запуска.
                if (s.feed.isEmpty() && s.status == RunStatus.IDLE) {
                    // The placeholder shows only when the feed is empty and the status is IDLE; an
                    // empty feed with any other status shows just the trailing item.
                    item {
                        Text(
                            COPY.adept.idle,
                            color = muted, fontSize = 14.sp, fontStyle = FontStyle.Italic,
                            modifier = Modifier.padding(vertical = 14.dp),
                        )
                    }
                }

                // Entries are addressed by index into the current feed, and the when picks a card
                // layout for each AdeptMove or AdeptNote.
                items(s.feed.size) { index ->
                    when (val item = s.feed[index]) {
                        is AdeptMove -> Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = if (item.reached) starBg else Color.White,
                            border = BorderStroke(1.dp, border),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Row(verticalAlignment = Alignment.Bottom) {
                                    Text("ход ${item.n}", fontSize = 12.sp, color = muted)
                                    Text(item.expression, fontSize = 17.sp, modifier = Modifier.padding(start = 8.dp))
                                }
                                Text(item.reason, fontSize = 13.sp, color = muted, fontStyle = FontStyle.Italic)

                                // Until a move is done it shows a thinking line instead of variant
                                // chips.
                                if (item.done) {
                                    FlowRow(
                                        modifier = Modifier.padding(top = 6.dp),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalArrangement = Arrangement.spacedBy(6.dp),
                                    ) {
                                        // Each variant becomes a pill chip, and a variant that is
                                        // also in newWords gets the sand background. With variants
                                        // [a, b] and newWords [b], only b is highlighted.
                                        item.variants.forEach { v ->
                                            val isFresh = v in item.newWords   // подсветка новых слов
                                            Surface(
                                                shape = RoundedCornerShape(999.dp),
                                                color = if (isFresh) sand else paper,
                                                border = BorderStroke(1.dp, border),
                                            ) {
                                                Text(v, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                                            }
                                        }
                                    }
                                } else {
                                    Text("агент думает…", color = muted, fontStyle = FontStyle.Italic, modifier = Modifier.padding(top = 6.dp))
                                }
                            }
                        }
                        is AdeptNote -> Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFFF7E9E2),
                            border = BorderStroke(1.dp, Color(0xFFD4A48E)),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // Notes get a fixed reddish card with no status styling, so they stand
                            // apart from move cards.
                            Text(item.text, fontSize = 13.sp, modifier = Modifier.padding(12.dp))
                        }
                    }
                }

                // This item is emitted on every composition, even when its content is empty during
                // IDLE or RUNNING, so the scroll target at index feed.size always exists.
                item {
                    when (s.status) {
                        // Each of the three terminal statuses shows its own banner with the move
                        // count taken from s.moves, not from the feed size.
                        RunStatus.REACHED -> Banner("✨ Цель достигнута за ${s.moves} ходов")
                        RunStatus.STOPPED -> Banner("⏹ Остановлено после ${s.moves} ходов")
                        RunStatus.FAILED -> Banner("✖ Не дошёл. Ходов сделано: ${s.moves}")
                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * A full-width sand card that ends the feed with a terminal-status message.
 */
@Composable
private fun Banner(text: String) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = sand,
        border = BorderStroke(1.dp, border),
        modifier = Modifier.fillMaxWidth(),
    ) { Text(text, fontSize = 16.sp, modifier = Modifier.padding(14.dp)) }
}
