package ai.torrelin.alchemy.ui

/**
 * Suppression allows the capitalised name; the result is a bound reference to loadOperations.
 */
@Suppress("FunctionName")
internal fun LoadOperationsFunction(viewModel: GameViewModel) = viewModel::loadOperations
