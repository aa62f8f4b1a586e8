/*
 * Exercises LAB and WORDS through MainActivity against a local GameServer whose string rules make
 * every result predictable: negation of огонь gives "не-огонь" and "антиогонь", and sum over вода
 * and огонь gives "вода-огонь". The tests reach operations through wordMenu, which opens a word's
 * row and taps an item, and then wait for tile text. Some tests stop the server, or hold its next
 * transmute on a latch, to drive errors and slow answers.
 */
package ai.torrelin.alchemy

import ai.torrelin.alchemy.stubs.Backend
import ai.torrelin.alchemy.stubs.GameServer
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** LAB and WORDS through MainActivity against the stand-in game server. */
@RunWith(AndroidJUnit4::class)
class GameTest {
    @get:Rule(order = 0) val backend = Backend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun failedLoadShowsInLabAndRetryLoads() {
        val port = backend.server.address.substringAfterLast(':').toInt()
        backend.server.stop()
        compose.signIn()
        compose.await("повторить")
        // Assigning backend.server also makes the rule's after() stop this new server.
        backend.server = GameServer(port)
        compose.onNodeWithText("повторить").performClick()
        compose.awaitGone("повторить")
        // The operations are there: the word menu offers them.
        compose.wordMenu("огонь", "¬")
    }

    @Test
    fun unaryOperationMakesATileWhoseVariantsBecomeWords() {
        compose.signIn()
        compose.wordMenu("огонь", "¬")
        compose.await("отрицание ¬")
        compose.await("не-огонь")
        compose.onNodeWithText("WORDS").performClick()
        // The tile's second variant has joined the word list.
        compose.onNodeWithText("антиогонь").assertIsDisplayed()
    }

    @Test
    fun binaryOperationThroughPartnerMode() {
        compose.signIn()
        // Commutative: one icon, and the operands are sorted into one request.
        compose.wordMenu("огонь", "+ …")
        compose.onNodeWithText("огонь + …").assertIsDisplayed()
        compose.onNodeWithText("вода").performClick()
        // The operands come out sorted, so вода stands first even though огонь was armed first.
        compose.await("вода + огонь")
        compose.await("вода-огонь")
        // Not commutative: the word takes the right slot.
        compose.wordMenu("огонь", "… −")
        compose.onNodeWithText("… − огонь").assertIsDisplayed()
        compose.onNodeWithText("земля").performClick()
        // The tapped word fills the left slot, so the difference's first variant is "земля без
        // огонь".
        compose.await("земля без огонь")
        // Cancelled, the banner goes and a tap opens the menu again.
        compose.wordMenu("вода", "+ …")
        compose.onNodeWithText("отмена").performClick()
        compose.awaitGone("вода + …")
        compose.onNodeWithText("земля").performClick()
        // Seeing the menu's ¬ item proves the tap opened the menu rather than completing a
        // cancelled operation.
        compose.await("¬")
    }

    @Test
    fun starAndUnstar() {
        compose.signIn()
        compose.wordMenu("огонь", "☆")
        compose.await("★")
        // The menu stays open; its button is the last node.
        compose.onAllNodesWithText("★").onLast().performClick()
        compose.awaitGone("★")
    }

    @Test
    fun newGameEmptiesLab() {
        compose.signIn()
        compose.wordMenu("огонь", "¬")
        compose.await("не-огонь")
        compose.onNodeWithText("новая игра").performClick()
        compose.awaitGone("не-огонь")
        compose.onNodeWithText("WORDS").performClick()
        // The old game's variant is gone from WORDS too, not only from the tiles.
        assertEquals(0, compose.onAllNodes(hasText("не-огонь")).fetchSemanticsNodes().size)
    }

    @Test
    fun newGameDropsTheOldGamesPendingTransform() {
        val slow = CountDownLatch(1)
        // The first transmute takes this latch and clears hold, so only that one request waits and
        // the new game's request answers at once.
        backend.server.hold = slow
        compose.signIn()
        compose.wordMenu("огонь", "¬")
        compose.await("превращение…")
        compose.onNodeWithText("новая игра").performClick()
        compose.wordMenu("вода", "¬")
        compose.await("не-вода")
        // The old game's answer comes now; the new game's first tile keeps its own.
        slow.countDown()
        // The check passes only if "не-огонь" stays absent for three seconds after the old answer
        // is released.
        assertThrows(ComposeTimeoutException::class.java) {
            compose.waitUntil(3_000) { compose.onAllNodes(hasText("не-огонь")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun failedTransmuteShowsItsErrorOnTheTile() {
        compose.signIn()
        compose.onNodeWithText("WORDS").performClick()
        compose.onNodeWithText("огонь").performClick()
        // The menu is opened while the server is still up, so only the transmute itself fails.
        compose.await("¬")
        backend.server.stop()
        compose.onNodeWithText("¬").performClick()
        compose.await("127.0.0.1", substring = true)
    }
}
