/*
 * Keeps one shared composable that draws a trophy emoji at 16 sp, with a RowScope receiver for
 * row-shaped content slots.
 */
package ai.torrelin.alchemy.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** Singleton composition lambdas for WordMenu. */
internal object ComposableSingletonsWordMenu {
    val trophyIcon: @Composable RowScope.() -> Unit =
        @Composable { Text("🏆", fontSize = 16.sp) }
}
