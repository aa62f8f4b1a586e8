/*
 * Holds composable lambdas with fixed Russian text: a placeholder, start and stop labels, and an
 * empty-list hint. Each is built once as an object property, so every use shares one instance.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.ui.theme.muted
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Singleton composition lambdas for AdeptScreen. */
internal object ComposableSingletonsAdeptScreen {
    val targetWordPlaceholder: @Composable () -> Unit = @Composable { Text("целевое слово…") }

    /**
     * The RowScope receiver lets this stand as the content of a Material3 Button, whose content
     * slot is row-scoped.
     */
    val stopLabel: @Composable RowScope.() -> Unit =
        @Composable { Text("стоп") }

    val startLabel: @Composable RowScope.() -> Unit =
        @Composable { Text("начать") }

    val emptyHint: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // The muted theme colour and 24 dp top gap set the hint apart from the content above
            // it.
            Text("задай цель — и адепт попробует породить её из четырёх стихий", modifier = Modifier.padding(top = 24.dp), color = muted)
        }
}
