package ai.torrelin.alchemy.ui

/**
 * Each call creates a new bound reference, so results are not identical between calls.
 */
@Suppress("FunctionName")
internal fun DismissRewardFunction(viewModel: GameViewModel) = viewModel::dismissReward
