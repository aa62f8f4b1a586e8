/*
 * Shows the player's words as a scrolling list backed by the view model's state, with a gold star
 * beside starred words and a banner while a partner is being chosen. A tap either picks the tapped
 * word as the partner or opens that word's menu, depending on whether a partner mode is set. Menu
 * actions call the view model. Running a single-word operation or picking a partner also calls
 * onPartnerPicked. A reward dialog is layered on whenever the state carries a reward.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.ui.theme.border
import ai.torrelin.alchemy.ui.theme.paper
import ai.torrelin.alchemy.ui.theme.starGold
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun WordsScreen(viewModel: GameViewModel, onPartnerPicked: () -> Unit) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Holds the one word whose menu is open, or null when no menu is open, so at most one menu
    // shows at a time.
    var selectedWord by remember { mutableStateOf<String?>(null) }
    Surface(Modifier.fillMaxSize(), color = paper) {
        Column(Modifier.fillMaxSize()) {
            // The banner appears only while a partner mode is set, and its cancel action clears
            // that mode in the view model.
            state.mode?.let { PartnerBanner(it, viewModel::cancelPartner) }
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Rows are keyed by the word itself, so each row's state follows its word when the
                // list changes.
                items(state.words.size, key = { state.words[it] }) { i ->
                    val word = state.words[i]
                    Box {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                // While a partner is being chosen a tap picks the word, otherwise it opens the menu.
                                .clickable {
                                    if (state.mode != null) {
                                        // The partner is handed to the view model before the
                                        // caller is told a pick happened.
                                        viewModel.pickPartner(word); onPartnerPicked()
                                    } else {
                                        selectedWord = word
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 10.dp)
                        ) {
                            // An empty string still takes the fixed 24dp width, so starred and
                            // unstarred words line up.
                            Text(
                                if (word in state.stars) "★" else "",
                                Modifier.width(24.dp),
                                color = starGold
                            )
                            Text(word, fontSize = 16.sp)
                        }
                        DropdownMenu(selectedWord == word, { selectedWord = null },
                            containerColor = paper) {
                            // Every action except toggling the star also clears selectedWord and
                            // closes the menu. Arming a partner sets the mode, so the next tap on
                            // a row picks a partner instead.
                            WordMenu(
                                word, word in state.stars, state.operations,
                                onToggleStar = { viewModel.toggleStar(word) },
                                onReward = { viewModel.makeReward(word); selectedWord = null },
                                onRunUnary = { op -> viewModel.run(op, listOf(word)); selectedWord = null; onPartnerPicked() },
                                onArmPartner = { op, wordSlot -> viewModel.armPartner(word, op, wordSlot); selectedWord = null },
                            )
                        }
                    }
                    HorizontalDivider(thickness = 0.5.dp, color = border)
                }
            }
        }
    }
    RewardHost(viewModel)
}

@Composable
private fun RewardHost(viewModel: GameViewModel) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The dialog is composed only while the state holds a reward.
    if (state.reward != null) {
        RewardDialogHost(viewModel, state)
    }
}
