/*
 * Serializable response whose single field is read from the JSON key "image_b64".
 */
package ai.torrelin.alchemy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IllustrateResponse(
    @SerialName("image_b64") val imageB64: String,
)
