/*
 * Renders a word's action menu as a fixed-width column, with a star toggle and a reward button on
 * top and a wrapping row of operation buttons built from the operations list below. The caller
 * holds all state, and the menu only reports taps through its callbacks. A tap either hands over
 * an operation to run at once, or an operation plus an operand side so a partner word can complete
 * it later.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.OperationInfo
import ai.torrelin.alchemy.ui.theme.border
import ai.torrelin.alchemy.ui.theme.ink
import ai.torrelin.alchemy.ui.theme.starGold
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The contextual menu shown beside a word — star, reward, and one
 * quick icon per operation. On unary operations a tap runs the operation;
 * binary quick icons arm the operation so a partner word can complete it.
 */
@Composable
fun WordMenu(
    word: String,
    starred: Boolean,
    operations: List<OperationInfo>,
    onToggleStar: () -> Unit,
    onReward: () -> Unit,
    onRunUnary: (OperationInfo) -> Unit,
    onArmPartner: (OperationInfo, Int) -> Unit,
) {
    // The fixed 228dp width is what makes the FlowRow below wrap its icons onto new lines once a
    // row fills.
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp).width(228.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Star and reward buttons.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = onToggleStar) {
                Text(
                    text = if (starred) "★" else "☆",
                    color = starGold,
                    fontSize = 18.sp,
                )
            }
            TextButton(onClick = onReward) {
                Text(text = "♡", color = ink, fontSize = 18.sp)
            }
        }
        // One icon per operation; non-commutative binary ones get one per operand side.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Icons follow the order of the operations list, and an empty list leaves this row
            // empty.
            for (info in operations) {
                when {
                    // Arity is tested first, so a unary operation is never armed, whatever its
                    // commutative flag says.
                    info.arity == 1 -> OpIcon(info.symbol) { onRunUnary(info) }
                    info.commutative -> OpIcon("${info.symbol} …") { onArmPartner(info, 0) }
                    else -> {
                        // The ellipsis marks the partner's slot, so index 0 puts this word on the
                        // left and index 1 on the right. For example, one unary, one commutative
                        // and one non-commutative operation give four icons.
                        OpIcon("${info.symbol} …") { onArmPartner(info, 0) }
                        OpIcon("… ${info.symbol}") { onArmPartner(info, 1) }
                    }
                }
            }
        }
    }
}

@Composable
private fun OpIcon(label: String, onClick: () -> Unit) {
    // The sizeIn values are minimums only, so longer labels widen the button.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 40.dp),
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(1.dp, border),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(text = label, color = ink, fontSize = 15.sp)
    }
}
