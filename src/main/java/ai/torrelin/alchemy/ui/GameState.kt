/*
 * Immutable game UI state: operations, tiles, stars, partner mode, load error and reward, plus a
 * word list rebuilt from ELEMENTS and tile variants on each read.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.OperationInfo

/**
 * Every field has a default, so GameState() is an empty starting state.
 */
data class GameState(
    val operations: List<OperationInfo> = emptyList(),
    val tiles: List<Tile> = emptyList(),
    val stars: Set<String> = emptySet(),
    val mode: PartnerMode? = null,
    val loadError: String? = null,
    val reward: RewardState? = null,
) {
    /** Base elements plus every tile variant, without duplicates, sorted. */
    val words: List<String>
        get() = (ELEMENTS + tiles.flatMap { it.variants }).distinct().sorted()
}
