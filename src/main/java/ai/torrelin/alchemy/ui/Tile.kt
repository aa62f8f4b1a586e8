package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.OperationInfo

/** A tile holding an operation applied to its operands. */
data class Tile(
    val id: Int,
    val operation: OperationInfo,
    val operands: List<String>,
    val status: TileStatus,
    val variants: List<String> = emptyList(),
    val detail: String = "",
)
