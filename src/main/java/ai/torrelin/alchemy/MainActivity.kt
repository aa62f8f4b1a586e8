package ai.torrelin.alchemy

import ai.torrelin.alchemy.auth.AuthManager
import ai.torrelin.alchemy.data.AlchemyApi
import ai.torrelin.alchemy.ui.theme.AlchemyTheme

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the composed content is laid out edge to edge from its first
        // frame.
        enableEdgeToEdge()
        val auth = AuthManager(this)
        // Passes the method reference, not a token, so each API call asks AuthManager and gets a
        // cached or refreshed token.
        val api = AlchemyApi(auth::idToken)
        setContent {
            AlchemyTheme {
                AppRoot(auth, api)
            }
        }
    }
}
