/*
 * Renders a 1024-pixel square share card: the illustration stretched over the canvas, a nearly
 * opaque bottom plate, three shrink-to-fit text lines and a QR code at the plate's right. compose
 * builds the bitmap, and shareUri then saves it as a PNG in the cache and returns a FileProvider
 * URI for it.
 */
package ai.torrelin.alchemy.reward

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FileOutputStream

/**
 * Composites the illustration and the summoned word into a square share card.
 */
object RewardComposer {

    private const val INK = 0xFF2B2620.toInt()
    private const val MUTED = 0xFF8A8175.toInt()
    private const val PLATE = 0xF2F5F2EC.toInt()
    private const val SITE = "wordcraft.example"

    fun compose(word: String, artPng: ByteArray, moves: Int, chain: Int): Bitmap {
        // An undecodable byte array makes decodeByteArray return null, so compose throws
        // IllegalStateException instead of drawing anything.
        val art = BitmapFactory.decodeByteArray(artPng, 0, artPng.size)
            ?: error("illustration is not a decodable image")

        val size = 1024
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        // Illustration backdrop fills the whole square.
        canvas.drawBitmap(art, null, Rect(0, 0, size, size), Paint(Paint.FILTER_BITMAP_FLAG))

        // Translucent plate pinned to the bottom, behind the text and the QR code.
        val plateTop = 788f
        canvas.drawRect(0f, plateTop, size.toFloat(), size.toFloat(), Paint().apply { color = PLATE })

        val pad = 48f
        val qrSize = 176
        // Text must end 36 px left of the QR area: 1024 − 176 − 36 = 812, so each line gets 812 −
        // 48 = 764 px of width.
        val textRight = size - qrSize - 36f

        val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INK; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        fit(wordPaint, "«$word»", textRight - pad, 58f)
        canvas.drawText("«$word»", pad, plateTop + 82, wordPaint)

        val metaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = MUTED; typeface = Typeface.DEFAULT }
        val meta = "я собрал это слово за $moves ходов, длина цепочки $chain"
        fit(metaPaint, meta, textRight - pad, 30f)
        canvas.drawText(meta, pad, plateTop + 136, metaPaint)

        val sitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INK; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        fit(sitePaint, "⚗ $SITE", textRight - pad, 38f)
        canvas.drawText("⚗ $SITE", pad, plateTop + 196, sitePaint)

        val qr = qrBitmap(qrSize)
        // The QR code spans x 820 to 996 and y 818 to 994, which lies inside the plate running
        // from 788 to 1024.
        canvas.drawBitmap(qr, (size - qrSize - 28).toFloat(), plateTop + 30, null)

        return out
    }

    /** Writes the card to the cache and returns a shareable content URI. */
    fun shareUri(context: Context, bitmap: Bitmap, word: String): Uri {
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        val file = File(dir, "alchemy-${word}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws IllegalArgumentException unless the provider's configured paths
        // cover the shared cache directory.
        return FileProvider.getUriForFile(context, "ai.torrelin.alchemy.fileprovider", file)
    }

    /**
     * Steps the size down by 2 px from basePx until the text fits maxWidth. For the even bases
     * used here, the smallest size tried is 18 px, and text still too wide at that size is kept at
     * 18 px.
     */
    private fun fit(paint: Paint, text: String, maxWidth: Float, basePx: Float) {
        var size = basePx
        do {
            paint.textSize = size
            size -= 2f
        } while (paint.measureText(text) > maxWidth && size > 16f)
    }

    private fun qrBitmap(size: Int): Bitmap {
        // The MARGIN hint of 1 keeps a narrower quiet zone than the writer's default.
        val bits = QRCodeWriter().encode(
            "https://$SITE",
            BarcodeFormat.QR_CODE,
            size, size,
            mapOf(EncodeHintType.MARGIN to 1),
        )
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) for (y in 0 until size) {
            // Light modules become fully transparent, so the plate shows through behind the code.
            out.setPixel(x, y, if (bits[x, y]) INK else 0x00000000)
        }
        return out
    }
}
