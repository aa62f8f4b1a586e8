/*
 * Holds one target string, serialized by kotlinx.serialization under the field name target.
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.Serializable

@Serializable
data class AdeptStartRequest(val target: String)
