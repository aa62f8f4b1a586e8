/*
 * Holds one word's reward image status, with optional bitmap and detail text.
 */
package ai.torrelin.alchemy.ui

import android.graphics.Bitmap

data class RewardState(
    val word: String,
    val status: RewardStatus,
    val bitmap: Bitmap? = null,
    val detail: String = "",
)
