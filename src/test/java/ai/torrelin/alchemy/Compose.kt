package ai.torrelin.alchemy

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

/** Waits until a node with [text] shows, in any window. */
fun AndroidComposeTestRule<*, *>.await(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Signs in through the sign-in screen and waits for the shell. */
fun AndroidComposeTestRule<*, *>.signIn() {
    onNodeWithText("Войти через Google").performClick()
    await("LAB")
}

/** Waits until no node with [text] shows. */
fun AndroidComposeTestRule<*, *>.awaitGone(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

/** Opens [tab], then taps [word]'s row there and [item] in the menu it opens. */
fun AndroidComposeTestRule<*, *>.wordMenu(word: String, item: String, tab: String = "WORDS") {
    onNodeWithText(tab).performClick()
    onNodeWithText(word).performClick()
    // The menu opens after the tap, so the item is awaited before it is tapped.
    await(item)
    onNodeWithText(item).performClick()
}
