// Stand-in for the phone that runs the app: with the stand-in game server and the device set up,
// Robolectric launches MainActivity and the screen it shows is saved as a PNG.
// Run: mvn test -Dtest=Start
package ai.torrelin.alchemy.stubs

import ai.torrelin.alchemy.MainActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val backend = Backend()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            shadowOf(Looper.getMainLooper()).idle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(screen))
                val file = File("target/start.png").absoluteFile
                file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("game server: ${backend.server.address}")
                println("screen: $file")
            }
        }
    }
}
