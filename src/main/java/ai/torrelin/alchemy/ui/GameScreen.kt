/*
 * Draws the lab screen from a GameViewModel's state flow: a header with a new-game action, the
 * load error with a retry, the armed partner banner, and a lazy list of tiles that TileCard
 * renders by status. Each tap goes straight to a view-model method, and the composables here keep
 * no state of their own, so every change arrives as a new state value and a recomposition.
 * RewardDialogHost takes the state as a parameter instead of collecting it, draws nothing while no
 * reward is set, and for a finished card asks RewardComposer for a URI to share.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.displayName
import ai.torrelin.alchemy.reward.RewardComposer
import ai.torrelin.alchemy.ui.theme.border
import ai.torrelin.alchemy.ui.theme.ink
import ai.torrelin.alchemy.ui.theme.muted
import ai.torrelin.alchemy.ui.theme.paper
import ai.torrelin.alchemy.ui.theme.sand
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** «Лаборатория»: the game's tiles in the order they were made. */
@Composable
fun GameScreen(viewModel: GameViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new value recomposes the screen through the delegated read.
    val state by viewModel.state.collectAsStateWithLifecycle()
    Surface(Modifier.fillMaxSize(), color = paper) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The fixed font size keeps the title independent of the theme typography.
                Text("Алхимия", fontSize = 18.sp, modifier = Modifier.weight(1f))
                // GameTest expects this to empty the tiles and the old game's words, and to keep a
                // transform still pending from the old game from landing later.
                TextButton(onClick = viewModel::reset) { Text("новая игра", color = ink) }
            }
            // The message and its retry show together only while loadError is non-null, and
            // GameTest expects both to go once a retried load succeeds.
            state.loadError?.let {
                Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                Button(onClick = viewModel::loadOperations) { Text("повторить") }
            }
            // The banner shows only while mode is non-null, that is while an operation waits for
            // its second word.
            state.mode?.let { PartnerBanner(it, viewModel::cancelPartner) }
            LazyColumn(
                modifier = Modifier.weight(1f).padding(top = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are looked up by index with no key, so each row is tied to its position in
                // tiles, and tiles show in list order.
                items(state.tiles.size) { TileCard(state.tiles[it]) }
            }
        }
    }
}

@Composable
private fun TileCard(tile: Tile) {
    val op = tile.operation
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        border = BorderStroke(1.dp, border),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(12.dp)) {
            // For negation this reads "отрицание ¬", the text GameTest waits for.
            Text("${op.displayName} ${op.symbol}", fontSize = 12.sp, color = muted)
            // A unary operation reads as a prefix; a binary one stands between its operands.
            val expression = if (tile.operands.size == 1) "${op.symbol} ${tile.operands[0]}"
            else tile.operands.joinToString(" ${op.symbol} ")
            // Traced: negation over ["огонь"] gives "¬ огонь", and sum over ["вода", "огонь"]
            // gives "вода + огонь". Three or more operands would all be joined by the symbol.
            Text(expression, fontSize = 17.sp)
            // Only a DONE tile shows variants. An ERROR tile shows its detail text, which the
            // tests expect to carry the server's address after a failed call.
            when (tile.status) {
                TileStatus.PENDING -> Text("превращение…", color = muted, fontStyle = FontStyle.Italic)
                TileStatus.ERROR -> Text(tile.detail, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                TileStatus.DONE -> FlowRow(
                    modifier = Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // FlowRow wraps the chips onto new lines. A 999.dp corner is clamped to half
                    // the chip's height, so each variant shows as a pill.
                    tile.variants.forEach { v ->
                        Surface(shape = RoundedCornerShape(999.dp), color = sand, border = BorderStroke(1.dp, border)) {
                            Text(v, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                        }
                    }
                }
            }
        }
    }
}

/** The armed operation waiting for its partner word, with a way out. */
@Composable
fun PartnerBanner(mode: PartnerMode, onCancel: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = sand,
        border = BorderStroke(1.dp, border),
        modifier = Modifier.fillMaxWidth().padding(8.dp),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // With no partner yet, the text is the placeholder form the tests read, such as "огонь
            // + …" for a sum and "… − огонь" for a difference.
            Text(mode.expression(null), fontSize = 17.sp, modifier = Modifier.weight(1f))
            // Drawn in paper colour, unlike the other labels, so it stays readable on the ink button.
            Button(onClick = onCancel, colors = ButtonDefaults.buttonColors(containerColor = ink)) {
                Text("отмена", color = paper)
            }
        }
    }
}

/** The reward card's dialog: pending, the card with share and close, or the error. */
@Composable
fun RewardDialogHost(viewModel: GameViewModel, state: GameState) {
    // The return leaves before any dialog is built, so the dialog exists only while state.reward
    // is non-null.
    val reward = state.reward ?: return
    val context = LocalContext.current
    // A tap outside, the back action and the close button all end in dismissReward.
    val close = viewModel::dismissReward
    // A local val can be smart-cast to non-null inside the slot lambdas below, which a read of
    // reward.bitmap there may not be.
    val bitmap = reward.bitmap
    AlertDialog(
        onDismissRequest = close,
        containerColor = paper,
        title = { Text("«${reward.word}»") },
        text = {
            when (reward.status) {
                RewardStatus.PENDING -> Text("рисуем карточку…", color = muted, fontStyle = FontStyle.Italic)
                RewardStatus.ERROR -> Text(reward.detail, color = MaterialTheme.colorScheme.error)
                // A DONE reward with a null bitmap shows no body and no share button.
                // aspectRatio(1f) draws the card square across the full width.
                RewardStatus.DONE -> if (bitmap != null) Image(
                    bitmap.asImageBitmap(),
                    contentDescription = reward.word,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                )
            }
        },
        confirmButton = {
            if (reward.status == RewardStatus.DONE && bitmap != null) {
                // The URI is made only when the button is tapped. The read-permission flag lets
                // the chosen app open it, and RewardTest checks that the chooser wraps an
                // ACTION_SEND whose stream comes from the app's fileprovider authority.
                TextButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND)
                        .setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, RewardComposer.shareUri(context, bitmap, reward.word))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(Intent.createChooser(send, null))
                }) { Text("поделиться") }
            }
        },
        dismissButton = { TextButton(onClick = close) { Text("закрыть") } },
    )
}
