package ai.torrelin.alchemy

import ai.torrelin.alchemy.stubs.Device
import ai.torrelin.alchemy.stubs.GameServer
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.rules.ExternalResource

/** The device and the stand-in game server, set up before the rule after it launches MainActivity. */
class Backend(private val withAccount: Boolean = true) : ExternalResource() {
    lateinit var server: GameServer

    override fun before() {
        server = GameServer()
        System.setProperty("alchemy.api", server.address)
        Device.setUp(withAccount)
    }

    override fun after() = server.stop()
}

/** Waits until a node with [text] shows, in any window. */
fun AndroidComposeTestRule<*, *>.await(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Signs in through the sign-in screen and waits for the shell. */
fun AndroidComposeTestRule<*, *>.signIn() {
    onNodeWithText("Войти через Google").performClick()
    await("LAB")
}
