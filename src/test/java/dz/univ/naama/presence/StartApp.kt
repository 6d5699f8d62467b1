package dz.univ.naama.presence

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import dz.univ.naama.presence.stub.StubServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the README, not a test (surefire leaves it out unless named): starts the server's
 * stand-in on 127.0.0.1, points Api at it, launches the manifest's launcher activity as the host does and
 * saves a picture of its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Api.base = StubServer().start().url
        val app = RuntimeEnvironment.getApplication()
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val view = Robolectric.buildActivity(screen, launch).setup().get().window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${screen.simpleName} saved to target/screen.png; server stand-in at ${Api.base}")
    }
}
