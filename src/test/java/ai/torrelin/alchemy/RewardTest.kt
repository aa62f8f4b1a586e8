/*
 * Opens the reward card for a produced word and checks sharing and closing. Native graphics mode
 * makes the card a bitmap that is actually drawn. The @Before makes "не-огонь" by negation, so
 * each test has a word to open with ♡.
 */
package ai.torrelin.alchemy

import ai.torrelin.alchemy.stubs.Backend
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The reward card through MainActivity, drawn for real. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardTest {
    @get:Rule(order = 0) val backend = Backend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun produceAWord() {
        compose.signIn()
        compose.wordMenu("огонь", "¬")
        compose.await("не-огонь")
    }

    @Test
    fun cardSharesAndCloses() {
        compose.wordMenu("не-огонь", "♡")
        compose.await("поделиться")
        // The dialog's Image takes the word as its content description.
        compose.onNodeWithContentDescription("не-огонь").assertExists()
        compose.onNodeWithText("поделиться").performClick()
        // Robolectric records started activities. The chooser's EXTRA_INTENT holds the send intent
        // that the dialog built.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The authority shows that the URI comes from the app's own file provider.
        assertEquals("ai.torrelin.alchemy.fileprovider", uri.authority)
        compose.onNodeWithText("закрыть").performClick()
        compose.awaitGone("поделиться")
    }

    @Test
    fun illustrationErrorShowsInTheDialog() {
        // The illustration request fails, and the error naming the address shows in the dialog
        // body with close still offered.
        backend.server.stop()
        compose.wordMenu("не-огонь", "♡")
        compose.await("127.0.0.1", substring = true)
        compose.onNodeWithText("закрыть").assertExists()
    }
}
