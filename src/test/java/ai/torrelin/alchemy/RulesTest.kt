/*
 * Checks two rules directly, without a screen: how GameState derives its word list from tiles, and
 * how RewardComposer turns illustration bytes into the card.
 */
package ai.torrelin.alchemy

import ai.torrelin.alchemy.data.OperationInfo
import ai.torrelin.alchemy.reward.RewardComposer
import ai.torrelin.alchemy.ui.GameState
import ai.torrelin.alchemy.ui.Tile
import ai.torrelin.alchemy.ui.TileStatus
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The rules under the jobs that the screens don't show whole. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    @Test
    fun wordsAreTheElementsAndEveryVariantOnceSorted() {
        val sum = OperationInfo("sum", "+", 2, true, "")
        val state = GameState(tiles = listOf(
            Tile(0, sum, listOf("вода", "огонь"), TileStatus.DONE, listOf("пар", "вода")),
            Tile(1, sum, listOf("вода", "пар"), TileStatus.DONE, listOf("облако", "пар")),
        ))
        // Expected: the four elements plus each DONE variant once, sorted. "пар" and "вода" repeat
        // across tiles and elements but appear once, and "облако" is the only other new word.
        assertEquals(listOf("вода", "воздух", "земля", "облако", "огонь", "пар"), state.words)
    }

    @Test
    fun cardIsTheSquareIllustrationAndRefusesAnUndecodableOne() {
        val art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = ByteArrayOutputStream().also { art.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val card = RewardComposer.compose("пар", png, 2, 1)
        // The 8×8 red image fills a 1024-pixel square, so pixel (10, 10) is red.
        assertEquals(1024, card.width)
        assertEquals(1024, card.height)
        assertEquals(Color.RED, card.getPixel(10, 10))
        // Bytes that do not decode as an image make compose throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { RewardComposer.compose("пар", byteArrayOf(1, 2, 3), 2, 1) }
    }
}
