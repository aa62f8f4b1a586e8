package ai.torrelin.alchemy.ui

/** One move of the adept. */
data class AdeptMove(
    val n: Int,
    val reason: String,
    val expression: String,
    val variants: List<String> = emptyList(),
    val newWords: List<String> = emptyList(),
    val reached: Boolean = false,
    val done: Boolean = false,
) : AdeptItem
