package ai.torrelin.alchemy.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF2B2620)
val Paper = Color(0xFFF5F2EC)
val Sand = Color(0xFFE8DFCD)
val Border = Color(0xFFC9C0B2)
val Muted = Color(0xFF8A8175)
val StarGold = Color(0xFFB3974E)
val StarBg = Color(0xFFF3E8C8)

/**
 * Only a light scheme is built, so the app keeps these colors whatever the system dark-mode
 * setting is; roles not listed here fall back to lightColorScheme defaults.
 */
private val AlchemyColors = lightColorScheme(
    primary = Ink,
    onPrimary = Paper,
    background = Paper,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = Sand,
    onSurfaceVariant = Ink,
    outline = Border,
)

/**
 * Wrap screens in this so MaterialTheme components read AlchemyColors.
 */
@Composable
fun AlchemyTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AlchemyColors,
        content = content
    )
}
