/*
 * Drives the ADEPT tab end to end. Each test signs in, opens the tab, types a target into the only
 * text field and presses "начать", then waits for the feed lines that the local GameServer's
 * greedy agent streams. Its four starting words, its string rules and its MOVES limit decide which
 * targets are reached.
 */
package ai.torrelin.alchemy

import ai.torrelin.alchemy.stubs.Backend
import ai.torrelin.alchemy.stubs.GameServer
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** ADEPT through MainActivity: runs streamed from the stand-in game server's agent. */
@RunWith(AndroidJUnit4::class)
class AdeptTest {
    /**
     * Order 0 runs Backend's before() first, so the server address and device set-up exist before
     * the next rule launches MainActivity.
     */
    @get:Rule(order = 0) val backend = Backend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openAdept() {
        compose.signIn()
        compose.onNodeWithText("ADEPT").performClick()
    }

    private fun start(target: String) {
        compose.onNode(hasSetTextAction()).performTextInput(target)
        compose.onNodeWithText("начать").performClick()
    }

    @Test
    fun reachedTargetFillsTheFeed() {
        // Sum over вода and огонь gives "вода-огонь" as its first variant. That is the highest
        // score among all first moves, so the run ends after move 1.
        start("вода-огонь")
        compose.await("✨ Цель достигнута за 1 ходов")
        compose.onNodeWithText("вода + огонь").assertExists()
        // The fresh word, beside the target in the field.
        compose.onNode(hasText("вода-огонь") and !hasSetTextAction()).assertExists()
    }

    @Test
    fun stopDuringARun() {
        start("философский камень")
        // Waiting for move 1 makes the stop land mid-run, and the server's pause before each event
        // gives the tap time to arrive.
        compose.await("ход 1")
        compose.onNodeWithText("стоп").performClick()
        compose.await("⏹ Остановлено после", substring = true)
    }

    @Test
    fun unreachableTargetFailsWithItsNote() {
        start("философский камень")
        // This target never appears among the variants within MOVES moves. The run therefore sends
        // the error note and then a failed finish counting all the moves.
        compose.await("за ${GameServer.MOVES} ходов цель не найдена")
        compose.await("✖ Не дошёл. Ходов сделано: ${GameServer.MOVES}")
    }

    @Test
    fun blankTargetCannotStartAndAFailedStartShowsItsError() {
        compose.onNodeWithText("начать").assertIsNotEnabled()
        // Spaces alone still leave the button disabled, so the target is judged after trimming.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("начать").assertIsNotEnabled()
        // With the server down, starting fails with an error naming its address, and the start
        // button showing again means no run is in progress.
        backend.server.stop()
        compose.onNode(hasSetTextAction()).performTextInput("вода")
        compose.onNodeWithText("начать").performClick()
        compose.await("127.0.0.1", substring = true)
        compose.onNodeWithText("начать").assertExists()
    }
}
