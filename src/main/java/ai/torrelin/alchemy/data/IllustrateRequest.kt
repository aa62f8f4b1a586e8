/*
 * Serializable request carrying a word and a game id, the id encoded under the JSON key "game_id".
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IllustrateRequest(
    val word: String,
    @SerialName("game_id") val gameId: String,
)
