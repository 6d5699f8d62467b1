/*
 * Opens the address given in the "url" extra inside a full-screen WebView, with the "title" extra
 * as the screen title.
 */
package dz.univ.naama.presence

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

// Lecteur intégré (WebView) pour afficher un document sans quitter l'application.
class ReaderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title") ?: "Document"
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        // A plain client keeps followed links inside this WebView instead of passing them to
        // another app.
        web.webViewClient = WebViewClient()
        // The "url" extra is required; the activity throws if it is missing.
        val url = intent.getStringExtra("url")!!
        web.loadUrl(url)
        setContentView(web)
    }
}
