package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.AlchemyApi
import ai.torrelin.alchemy.data.OperationInfo
import ai.torrelin.alchemy.reward.RewardComposer
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The four classical elements. */
val ELEMENTS = listOf("земля", "вода", "огонь", "воздух")

/** Holds the operations, the tiles, the stars, the partner mode and the reward. */
class GameViewModel(private val api: AlchemyApi) : ViewModel() {

    private val _state = MutableStateFlow(GameState())
    val state: StateFlow<GameState> = _state

    private var nextTileId = 0
    private var gameId: String = UUID.randomUUID().toString()

    init {
        loadOperations()
    }

    /** (Re)fetch the operation list. */
    fun loadOperations() {
        // A previous error is cleared before retrying, so the UI does not show a stale failure
        // while loading.
        _state.update { it.copy(loadError = null) }
        viewModelScope.launch {
            try {
                val ops = api.operations()
                _state.update { it.copy(operations = ops) }
            } catch (e: Exception) {
                _state.update { it.copy(loadError = e.message ?: e.toString()) }
            }
        }
    }

    fun toggleStar(word: String) {
        _state.update {
            val next = if (word in it.stars) it.stars - word else it.stars + word
            it.copy(stars = next)
        }
    }

    /** Partner mode: the word becomes the fixed operand in the given slot. */
    fun armPartner(word: String, operation: OperationInfo, wordSlot: Int) {
        _state.update { it.copy(mode = PartnerMode(word, operation, wordSlot)) }
    }

    fun cancelPartner() {
        _state.update { it.copy(mode = null) }
    }

    /** Second operand picked in partner mode; fires the transform. */
    fun pickPartner(partner: String) {
        // Without an armed partner mode the pick is ignored.
        val mode = _state.value.mode ?: return
        val operands = if (mode.wordSlot == 0) listOf(mode.word, partner)
        else listOf(partner, mode.word)
        // The mode is cleared before the transform starts, so a second pick cannot fire it again.
        _state.update { it.copy(mode = null) }
        run(mode.operation, operands)
    }

    /** Adds a pending tile and transforms the operands server-side; the tile
     *  ends up with the distinct variants or with the error message. */
    fun run(operation: OperationInfo, rawOperands: List<String>) {
        // Commutative operands are sorted so that the same pair in either order sends the same
        // request and shows the same tile.
        val operands = if (operation.commutative) rawOperands.sorted() else rawOperands
        // The id is taken before launching, so each result finds its own tile even when several
        // transforms finish out of order.
        val tileId = nextTileId++
        // A new game reuses the ids, so a result that comes back after it must not land there.
        val game = gameId
        _state.update { it.copy(tiles = it.tiles + Tile(tileId, operation, operands, TileStatus.PENDING)) }

        viewModelScope.launch {
            try {
                // The server gets the tile's 1-based position in this game, not the 0-based id.
                val variants = api.transmute(operation.key, operands, gameId, tileId + 1).distinct()
                if (game == gameId) updateTile(tileId) { it.copy(status = TileStatus.DONE, variants = variants) }
            } catch (e: Exception) {
                if (game == gameId) updateTile(tileId) { it.copy(status = TileStatus.ERROR, detail = e.message ?: e.toString()) }
            }
        }
    }

    /** "New game": no tiles, a new game id; only the operations are kept. */
    fun reset() {
        // Only the operations survive, so a new game does not refetch them.
        _state.update { GameState(operations = it.operations) }
        gameId = UUID.randomUUID().toString()
        nextTileId = 0
    }

    /** Returns the 1-based index of the first done tile that produced the word
     *  (0 for an element or a word never produced) and the word's minimum
     *  transform depth, elements being depth 0. */
    private fun wordStats(word: String): Pair<Int, Int> {
        val depth = HashMap<String, Int>()
        for (el in ELEMENTS) depth[el] = 0
        var chainStart = if (word in ELEMENTS) 0 else -1
        _state.value.tiles.forEachIndexed { i, tile ->
            if (tile.status != TileStatus.DONE) return@forEachIndexed
            // A tile's depth is one more than its deepest operand, and an operand of unknown depth
            // counts as 0. For example, operands of depth 0 and 2 give depth 3.
            val operandDepth = 1 + tile.operands.maxOf { depth[it] ?: 0 }
            for (v in tile.variants) {
                val d = depth[v]
                // Only the shallowest way of producing a variant is kept, so a later, longer chain
                // never raises its depth.
                if (d == null || operandDepth < d) depth[v] = operandDepth
            }
            // Only the first done tile that yields the word sets the index, which is 1-based.
            if (chainStart == -1 && word in tile.variants) chainStart = i + 1
        }
        // The -1 for a word never produced becomes 0, the same value as for an element.
        return Pair(maxOf(chainStart, 0), depth[word] ?: 0)
    }

    /** Fetches the illustration and composes the reward bitmap off the main thread. */
    fun makeReward(word: String) {
        // The first value is the tile index and the second the depth, in the order wordStats
        // returns them.
        val (moves, chain) = wordStats(word)
        _state.update { it.copy(reward = RewardState(word, RewardStatus.PENDING)) }
        viewModelScope.launch {
            try {
                val artB64 = api.illustrate(word, gameId)
                val bitmap = withContext(Dispatchers.Default) {
                    RewardComposer.compose(word, Base64.decode(artB64, Base64.DEFAULT), moves, chain)
                }
                _state.update { it.copy(reward = RewardState(word, RewardStatus.DONE, bitmap)) }
            } catch (e: Exception) {
                _state.update { it.copy(reward = RewardState(word, RewardStatus.ERROR, detail = e.message ?: e.toString())) }
            }
        }
    }

    fun dismissReward() {
        _state.update { it.copy(reward = null) }
    }

    private fun updateTile(id: Int, transform: (Tile) -> Tile) {
        _state.update { s -> s.copy(tiles = s.tiles.map { if (it.id == id) transform(it) else it }) }
    }
}
