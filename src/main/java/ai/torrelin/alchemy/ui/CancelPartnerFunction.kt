package ai.torrelin.alchemy.ui

/**
 * Returns a bound reference, so calling the result always acts on this viewModel instance.
 */
@Suppress("FunctionName")
internal fun CancelPartnerFunction(viewModel: GameViewModel) = viewModel::cancelPartner
