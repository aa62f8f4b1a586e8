/*
 * Defines a warm light colour palette and wraps composable content in a Material 3 theme built
 * from it.
 */
package ai.torrelin.alchemy.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val ink = Color(0xFF2B2620)
val paper = Color(0xFFF5F2EC)
val sand = Color(0xFFE8DFCD)
val border = Color(0xFFC9C0B2)
val muted = Color(0xFF8A8175)
val starGold = Color(0xFFB3974E)
val starBg = Color(0xFFF3E8C8)
/** Warm accent of the tab icons. */
val amber = Color(0xFFC98A2B)

/**
 * Ink and paper swap roles between primary and background; muted, starGold, starBg and amber stay
 * outside the scheme and must be referenced directly.
 */
private val AlchemyColors = lightColorScheme(
    primary = ink,
    onPrimary = paper,
    background = paper,
    onBackground = ink,
    surface = Color.White,
    onSurface = ink,
    surfaceVariant = sand,
    onSurfaceVariant = ink,
    outline = border,
)

@Composable
fun AlchemyTheme(content: @Composable () -> Unit) {
    // Only colours are overridden, so typography and shapes keep the Material defaults.
    MaterialTheme(
        colorScheme = AlchemyColors,
        content = content
    )
}
