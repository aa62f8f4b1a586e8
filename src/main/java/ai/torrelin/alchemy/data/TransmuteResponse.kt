/*
 * Serializable result whose only field is a list of variant strings.
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.Serializable

@Serializable
data class TransmuteResponse(
    val variants: List<String>,
)
