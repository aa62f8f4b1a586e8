/*
 * Serializable request holding an operation name and its string operands, plus a game id and move
 * number under snake_case JSON keys.
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransmuteRequest(
    val operation: String,
    val operands: List<String>,
    @SerialName("game_id") val gameId: String,
    @SerialName("move_n") val moveN: Int,
)
