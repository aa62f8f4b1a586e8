package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.ui.theme.paper
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** Singleton composition lambdas for GameScreen. */
internal object ComposableSingletonsGameScreen {
    /**
     * Shared once across recompositions; the fixed font size keeps the title independent of the
     * theme typography.
     */
    val gameTitle: @Composable () -> Unit = @Composable { Text("Алхимия", fontSize = 18.sp) }

    val retryLabel: @Composable RowScope.() -> Unit =
        @Composable { Text("повторить") }

    /**
     * Drawn in paper colour, unlike the other labels, so it stays readable on the button it sits
     * in.
     */
    val cancelLabel: @Composable RowScope.() -> Unit =
        @Composable { Text("отмена", color = paper) }

    val shareLabel: @Composable RowScope.() -> Unit =
        @Composable { Text("поделиться") }

    val closeLabel: @Composable RowScope.() -> Unit =
        @Composable { Text("закрыть") }
}
