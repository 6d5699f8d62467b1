/*
 * Robolectric tests of ChatActivity against the local server that StandInTest starts. They cover
 * opening a room from the main screen's rooms tab, drawing bubbles and opening a file, sending
 * text and a picked file, a closed room, and a refused post. Api answers on another thread, so
 * every check goes through waitUntil.
 */
package dz.univ.naama.presence

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Chatting in a module's room, from the rooms tab's card. */
class ChatActivityTest : StandInTest() {

    /**
     * Builds the extras ChatActivity reads, so a room can be opened without going through the main
     * screen.
     */
    private fun room(id: Int, module: String, nom: String) =
        Intent().putExtra("roomId", id).putExtra("module", module).putExtra("nom", nom)

    /**
     * Waits for exactly count bubbles; render redraws everything, so after one send the count is
     * the previous count plus one.
     */
    private fun ChatActivity.bubbles(count: Int): List<TextView> {
        val messages = findViewById<LinearLayout>(R.id.messages)
        waitUntil { messages.childCount == count }
        return (0 until count).map { messages.getChildAt(it) as TextView }
    }

    @Test
    fun chatFromTheRoomsTab() {
        signIn()
        val main = start(MainActivity::class.java)
        tab(main, R.id.nav_chat)
        main.card("Bases de donnees").performClick()
        val a = start(ChatActivity::class.java, main.started())
        // The first letters of the first two words of "Bases de donnees".
        assertEquals("BD", a.text(R.id.tvAvatar))
        assertEquals("Groupe TP 1", a.text(R.id.tvRoomSub))
        val first = a.bubbles(3)[0]
        assertTrue(first.text.startsWith("M. Haddad  -  14/12 09:00\nL'enonce du TP 4 est joint.\n[Fichier] tp4.pdf"))
        first.performClick()
        // The file url comes from the server's reply and is passed to the reader unchanged.
        assertEquals("${server.url}fichiers/1/0", a.started()!!.getStringExtra("url"))

        // The surrounding spaces are trimmed before sending, so the new bubble ends with the bare
        // text.
        a.findViewById<EditText>(R.id.etMessage).setText("  Bonjour a tous  ")
        a.findViewById<View>(R.id.btnSend).performClick()
        val mine = a.bubbles(4)[3]
        assertTrue(mine.text.endsWith("\nBonjour a tous"))
        // Own messages are aligned to the end side.
        assertEquals(Gravity.END, (mine.layoutParams as LinearLayout.LayoutParams).gravity)
        assertEquals("", a.text(R.id.etMessage))

        val file = Uri.parse("content://documents/notes.txt")
        // Lets openInputStream on this content Uri return these bytes, so sendFile has something
        // to encode.
        shadowOf(a.contentResolver).registerInputStream(file, ByteArrayInputStream("Resume du TP".toByteArray()))
        a.findViewById<View>(R.id.btnAttach).performClick()
        // Answers the picker launch, which runs the picker callback and so sendFile.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
        assertTrue(a.bubbles(5)[4].text.endsWith("[Fichier] notes.txt"))
    }

    @Test
    fun closedRoomIsLocked() {
        signIn()
        val a = start(ChatActivity::class.java, room(2, "Anglais", "Discussion"))
        // The room loads asynchronously, so the test waits for the locked banner before reading
        // it.
        waitUntil { a.findViewById<View>(R.id.tvLocked).visibility == View.VISIBLE }
        assertEquals("Salon ferme par l'enseignant pendant les examens.", a.text(R.id.tvLocked))
        assertEquals(View.GONE, a.findViewById<View>(R.id.inputBar).visibility)
    }

    @Test
    fun refusedPostShowsTheServersMessage() {
        signIn()
        val a = start(ChatActivity::class.java, room(1, "Bases de donnees", "Groupe TP 1"))
        a.bubbles(3)
        // Saved after the room has loaded, so the next post carries a token the server refuses;
        // because onSent runs only on success, the typed text stays in the field.
        signIn("session-expiree")
        a.findViewById<EditText>(R.id.etMessage).setText("Encore la ?")
        a.findViewById<View>(R.id.btnSend).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Code inconnu ou expire, reconnectez-vous." }
        assertEquals("Encore la ?", a.text(R.id.etMessage))
    }
}
