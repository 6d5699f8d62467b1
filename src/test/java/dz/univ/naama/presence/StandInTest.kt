package dz.univ.naama.presence

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import dz.univ.naama.presence.stub.StubServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the server's stand-in on 127.0.0.1 with its data file before each test, and points Api at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    protected lateinit var server: StubServer
    protected val app get() = RuntimeEnvironment.getApplication()

    private var crash: Throwable? = null

    /** An exception that reaches the main thread would end the app on a phone, so it fails the test. */
    @Before fun startServer() {
        server = StubServer().start(); Api.base = server.url
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
    }
    @After fun stopServer() { server.stop(); crash?.let { throw it } }

    protected fun signIn(token: String = AMINA) = Api.saveToken(app, token)

    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Chooses a tab of the main screen's bottom bar, as a tap does. */
    protected fun tab(a: Activity, item: Int) { a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = item }

    /** The next activity that this one started, or null. */
    protected fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

    /** Runs the main looper until check holds: Api answers on another thread. */
    protected fun waitUntil(check: () -> Boolean) {
        repeat(250) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(20) }
        fail("timed out")
    }

    protected fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The card of the main screen's list whose title is this, once loaded. */
    protected fun Activity.card(title: String): View {
        val content = findViewById<LinearLayout>(R.id.content)
        var found: View? = null
        waitUntil {
            found = (0 until content.childCount).map { content.getChildAt(it) }
                .find { it.findViewById<TextView>(R.id.cardTitle)?.text?.toString() == title }
            found != null
        }
        return found!!
    }

    companion object {
        const val AMINA = "tk-amina-5f2c9a"
    }
}
