/*
 * Serializable description of one operation: its key, symbol, arity, commutativity and instruction
 * text.
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.Serializable

@Serializable
data class OperationInfo(
    val key: String,
    val symbol: String,
    val arity: Int,
    val commutative: Boolean,
    val instruction: String,
)
