package ai.torrelin.alchemy.ui

/**
 * Resolution state of a tile.
 */
enum class TileStatus { PENDING, DONE, ERROR }
