/*
 * End-to-end Robolectric tests of the other screens against the local server started by
 * StandInTest. They cover password and scanned-link sign-in, pairing by typed code, skipping
 * sign-in when a token is saved, each main-screen tab, the document reader, check-in by QR scan,
 * sign-out, and the message shown when the server is unreachable. Scanner results are simulated by
 * answering the activity's pending result request. The scan and row helpers, together with card
 * and text from StandInTest, find views by title or label rather than by position where they can.
 */
package dz.univ.naama.presence

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Signing in and out, pairing, the main screen's tabs, documents, check-in and an unreachable server, each from the activity that the host or the app starts. */
class ScreensTest : StandInTest() {

    /**
     * Takes the intent the activity started for a result and answers it with a SCAN_RESULT extra,
     * as a scanner app would.
     */
    private fun Activity.scan(text: String) {
        val scanner = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
    }

    /**
     * Returns the value of the row in cardRows whose label matches; first throws if no row has
     * that label.
     */
    private fun View.row(label: String): String {
        val rows = findViewById<LinearLayout>(R.id.cardRows)
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.text(R.id.rowLabel) == label }.text(R.id.rowValue)
    }

    @Test
    fun signInWithPassword() {
        val a = start(LoginActivity::class.java)
        a.findViewById<View>(R.id.btnLogin).performClick()
        // Empty fields show a local error without any request, so the progress bar stays hidden.
        assertEquals("Renseignez votre matricule et votre mot de passe.", a.text(R.id.tvError))
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)

        // The padded matricule is kept for the later successful sign-in, so the surrounding spaces
        // do not stop it from working.
        a.findViewById<EditText>(R.id.etMatricule).setText(" 21031001 ")
        a.findViewById<EditText>(R.id.etPassword).setText("amina")
        a.findViewById<View>(R.id.btnLogin).performClick()
        // A wrong password shows the server's message in tvError.
        waitUntil { a.text(R.id.tvError) == "Matricule ou mot de passe incorrect." }

        a.findViewById<EditText>(R.id.etPassword).setText("amina2026")
        a.findViewById<View>(R.id.btnLogin).performClick()
        var next: Intent? = null
        // The lambda stores the intent, so the loop ends once the next activity is started.
        waitUntil { next = a.started(); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // The name saved at sign-in appears on the main screen.
        assertEquals("Amina Benali", start(MainActivity::class.java).text(R.id.tvUser))
    }

    @Test
    fun signInWithScannedLink() {
        val a = start(LoginActivity::class.java)
        a.findViewById<View>(R.id.btnScan).performClick()
        // A link carrying a token query parameter; Api.extractToken takes that parameter and
        // ignores the rest of the link.
        a.scan("https://presence.cuniv-naama.dz/connexion?token=$AMINA")
        waitUntil { a.isFinishing }
        // The scanned token and the name returned by the server are both saved.
        assertEquals(AMINA, Api.token(app))
        assertEquals("Amina Benali", Api.name(app))
    }

    @Test
    fun pairByTypedCode() {
        val a = start(PairActivity::class.java)
        a.findViewById<View>(R.id.btnManual).performClick()
        // An empty code gives a toast without a request.
        assertEquals("Saisissez votre code.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)

        a.findViewById<EditText>(R.id.etToken).setText("inconnu")
        a.findViewById<View>(R.id.btnManual).performClick()
        // An unknown code shows the server's refusal as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Code inconnu ou expire, reconnectez-vous." }

        a.findViewById<EditText>(R.id.etToken).setText("tk-yacine-81d0e4")
        a.findViewById<View>(R.id.btnManual).performClick()
        waitUntil { a.isFinishing }
        assertEquals("Bienvenue Yacine", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, a.started()!!.component!!.className)
    }

    @Test
    fun savedTokenSkipsSignIn() {
        signIn()
        // Both entry screens close and open MainActivity when a token is already saved.
        for (type in listOf(LoginActivity::class.java, PairActivity::class.java)) {
            val a = start(type)
            assertTrue(a.isFinishing)
            assertEquals(MainActivity::class.java.name, a.started()!!.component!!.className)
        }
    }

    @Test
    fun homeTab() {
        signIn()
        val a = start(MainActivity::class.java)
        assertEquals("EXCLU", a.card("Algorithmique").text(R.id.cardBadge))
        assertEquals("ALERTE", a.card("Bases de donnees").text(R.id.cardBadge))
        assertEquals("Labo 3", a.card("Prochaine seance").row("Salle"))
        // The second child of content is the stats row with three values.
        val stats = (a.findViewById<LinearLayout>(R.id.content).getChildAt(1) as LinearLayout)
        assertEquals(listOf("4", "5", "6"), (0..2).map { stats.getChildAt(it).text(R.id.statValue) })

        (a.findViewById<LinearLayout>(R.id.content).getChildAt(0)).performClick()
        // The first child of content opens the scan screen.
        assertEquals(ScanActivity::class.java.name, a.started()!!.component!!.className)
    }

    @Test
    fun absencesTab() {
        signIn()
        val a = start(MainActivity::class.java)
        tab(a, R.id.nav_presence)
        assertEquals("EXCLU DU MODULE", a.card("Algorithmique").text(R.id.cardFoot))
        assertEquals("3 / 3", a.card("Algorithmique").row("Absences non justifiees"))
        // The footer shows the remaining margin of absences.
        assertEquals("Marge restante : 1 absence(s)", a.card("Bases de donnees").text(R.id.cardFoot))
        assertEquals("FACULTATIF", a.card("Anglais").text(R.id.cardBadge))
        assertEquals("1", a.card("Anglais").row("Absences justifiees"))
    }

    @Test
    fun gradesTab() {
        signIn()
        val a = start(MainActivity::class.java)
        tab(a, R.id.nav_presence)
        Thread.sleep(500) // the absences answer is back but not yet handled when the grades tab is chosen
        tab(a, R.id.nav_grades)
        assertEquals("EN ATTENTE", a.card("Reseaux").text(R.id.cardBadge))
        assertEquals("EXCLU", a.card("Algorithmique").text(R.id.cardBadge))
        assertEquals("non saisi", a.card("Bases de donnees").row("Test"))
        assertEquals("3 / 20", a.card("Bases de donnees").text(R.id.cardBadge))
        assertEquals("13.50 / 20", a.card("Anglais").text(R.id.cardBadge))
    }

    @Test
    fun examsTab() {
        signIn()
        val a = start(MainActivity::class.java)
        tab(a, R.id.nav_exams)
        // Badges of the five exam cards, read by title.
        val badges = listOf("Quiz SQL", "Examen final", "Controle continu", "Test adressage", "TP note").map { a.card(it).text(R.id.cardBadge) }
        assertEquals(listOf("OUVERT", "A VENIR", "RENDU", "4 / 10", "TERMINE"), badges)
        a.card("Controle continu").performClick()
        // A handed-in exam's card opens nothing.
        assertNull(a.started())
        a.card("Quiz SQL").performClick()
        val exam = a.started()!!
        assertEquals(ExamActivity::class.java.name, exam.component!!.className)
        assertEquals(1, exam.getIntExtra("examId", 0))
        assertEquals("Quiz SQL", exam.getStringExtra("titre"))
    }

    @Test
    fun roomsTab() {
        signIn()
        val a = start(MainActivity::class.java)
        tab(a, R.id.nav_chat)
        assertEquals("OUVERT", a.card("Bases de donnees").text(R.id.cardBadge))
        assertEquals("FERME", a.card("Anglais").text(R.id.cardBadge))
        assertEquals("EXCLU", a.card("Algorithmique").text(R.id.cardBadge))
        a.card("Algorithmique").performClick()
        // A card for a room the student is excluded from opens nothing.
        assertNull(a.started())
        a.card("Bases de donnees").performClick()
        val chat = a.started()!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(1, chat.getIntExtra("roomId", 0))
        assertEquals("Groupe TP 1", chat.getStringExtra("nom"))
    }

    @Test
    fun documentsOpenInReader() {
        signIn()
        val a = start(MainActivity::class.java)
        a.card("Cours et supports").performClick()
        assertEquals("FICHIER", a.card("Serie d'exercices 3").text(R.id.cardBadge))
        a.card("Modele relationnel").performClick()
        // The reader is started with the intent built by the document card.
        val reader = start(ReaderActivity::class.java, a.started())
        val web = reader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The url is the server's base followed by the document path.
        assertEquals("${server.url}supports/0", shadowOf(web).lastLoadedUrl)
        assertEquals("Modele relationnel", reader.title)
    }

    @Test
    fun checkIn() {
        signIn()
        // Grants the permission and sets a last-known GPS fix, so ScanActivity has a location
        // without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 33.27; longitude = -0.31; accuracy = 12f; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val a = start(ScanActivity::class.java)
        waitUntil { a.text(R.id.tvState) == "Appel ouvert" }
        assertEquals("Bases de donnees  -  TP\nLabo 3\nJusqu'a 10:30", a.text(R.id.tvSession))

        // The order matters: a code for the wrong session is refused, the right one is recorded,
        // and scanning it again is reported as a duplicate.
        for ((qr, answer) in listOf("APPEL-8-AUTRE" to "QR code invalide pour cette seance.",
                "APPEL-9-BD-TP-7781" to "Presence enregistree.", "APPEL-9-BD-TP-7781" to "Votre presence est deja enregistree.")) {
            // The scan button is disabled while a check-in request is running.
            waitUntil { a.findViewById<View>(R.id.btnScan).isEnabled }
            a.findViewById<View>(R.id.btnScan).performClick()
            a.scan(qr)
            waitUntil { a.text(R.id.tvResult) == answer }
        }
    }

    @Test
    fun signOut() {
        signIn()
        val a = start(MainActivity::class.java)
        a.findViewById<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Signing out is confirmed through the dialog, then the token is gone and the login screen
        // is started.
        waitUntil { Api.token(app) == null }
        assertEquals(LoginActivity::class.java.name, a.started()!!.component!!.className)
    }

    @Test
    fun unreachableServerShowsMessage() {
        signIn()
        // Stopping the server makes every call fail with IOException, which Api turns into its
        // unreachable message; that message is shown as the only child.
        server.stop()
        val a = start(MainActivity::class.java)
        val content = a.findViewById<LinearLayout>(R.id.content)
        waitUntil { content.childCount == 1 }
        assertEquals("Serveur injoignable, verifiez votre connexion.", (content.getChildAt(0) as TextView).text.toString())
    }
}
