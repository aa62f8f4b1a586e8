/*
 * Holds one run identifier whose serialized field name is run_id rather than runId.
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdeptStartResponse(@SerialName("run_id") val runId: String)
