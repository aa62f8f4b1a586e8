package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.OperationInfo

/** A word waiting for a partner to be combined with via [operation]. */
data class PartnerMode(
    val word: String,
    val operation: OperationInfo,
    /** 0 if [word] is the left operand, otherwise it is the right one. */
    val wordSlot: Int,
) {
    /**
     * Builds the display text, e.g. word "fire", slot 0, symbol "+" and no partner gives "fire +
     * …".
     */
    fun expression(partner: String?): String {
        val p = partner ?: "…"
        return if (wordSlot == 0) "$word ${operation.symbol} $p" else "$p ${operation.symbol} $word"
    }
}
