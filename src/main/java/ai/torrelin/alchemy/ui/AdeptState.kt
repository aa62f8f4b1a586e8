package ai.torrelin.alchemy.ui

/** UI state of an adept run. */
data class AdeptState(
    val target: String = "",
    val status: RunStatus = RunStatus.IDLE,
    val feed: List<AdeptItem> = emptyList(),
    val moves: Int = 0,
    val error: String? = null,
)
