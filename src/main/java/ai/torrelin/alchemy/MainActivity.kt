/*
 * Creates one AuthManager and one AlchemyApi per activity creation and hands both to the Compose
 * root. AppRoot shows a sign-in screen whose button runs interactive sign-in in a coroutine. Once
 * sign-in succeeds, it switches to a scaffold with three bottom tabs. The lab and words tabs share
 * one GameViewModel, the adept tab has its own AdeptViewModel, and both models get the same API
 * object.
 */
package ai.torrelin.alchemy

import ai.torrelin.alchemy.auth.AuthManager
import ai.torrelin.alchemy.data.AlchemyApi
import ai.torrelin.alchemy.ui.theme.AlchemyTheme

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

import ai.torrelin.alchemy.ui.AdeptScreen
import ai.torrelin.alchemy.ui.AdeptViewModel
import ai.torrelin.alchemy.ui.GameScreen
import ai.torrelin.alchemy.ui.GameViewModel
import ai.torrelin.alchemy.ui.SignInScreen
import ai.torrelin.alchemy.ui.WordsScreen
import ai.torrelin.alchemy.ui.theme.amber
import ai.torrelin.alchemy.ui.theme.ink
import ai.torrelin.alchemy.ui.theme.paper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Built with the activity itself, which request later passes to getCredential as the
        // context for the credential UI.
        val auth = AuthManager(this)
        // Passes a reference to idToken rather than a token value, so a lookup through it goes
        // through the manager's 45-minute cache and silent refresh.
        val api = AlchemyApi(auth::idToken)
        setContent {
            AlchemyTheme {
                AppRoot(auth, api)
            }
        }
    }
}

/** App root: sign-in gate, then the main shell with bottom navigation. */
@Composable
fun AppRoot(auth: AuthManager, api: AlchemyApi) {
    // Held with remember, not rememberSaveable, so nothing here restores it after the activity is
    // recreated.
    var signedIn by remember { mutableStateOf(false) }
    // busy is set before the launch and cleared in finally; error holds the exception message, or
    // the exception's string form if the message is null.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    if (!signedIn) {
        SignInScreen(
            busy = busy,
            error = error,
            onSignIn = {
                busy = true; error = null
                scope.launch {
                    // signedIn flips only after signIn returns a token; any exception keeps the
                    // gate closed and shows as error.
                    try { auth.signIn(); signedIn = true }
                    catch (e: Exception) { error = e.message ?: e.toString() }
                    finally { busy = false }
                }
            },
        )
        // Returning here means the view models and scaffold below are not created before sign-in
        // succeeds.
        return
    }

    // The factory lambdas run only when no model exists yet in the owner's store; later
    // recompositions get the same instances back.
    val gameVM: GameViewModel = viewModel { GameViewModel(api) }
    val adeptVM: AdeptViewModel = viewModel { AdeptViewModel(api) }
    // Saveable, so the selected index (0 lab, 1 words, 2 adept) survives state saving; any other
    // value falls to the adept branch.
    var tab by rememberSaveable { mutableStateOf(0) }

    Scaffold(
        containerColor = paper,
        bottomBar = {
            NavigationBar(containerColor = paper) {
                NavigationBarItem(
                    selected = tab == 0,
                    onClick = { tab = 0 },
                    icon = { Text("◆", color = amber, style = MaterialTheme.typography.labelSmall) },
                    label = { Text("LAB", color = ink, style = MaterialTheme.typography.labelSmall) },
                )
                NavigationBarItem(
                    selected = tab == 1,
                    onClick = { tab = 1 },
                    icon = { Text("◆", color = amber, style = MaterialTheme.typography.labelSmall) },
                    label = { Text("WORDS", color = ink, style = MaterialTheme.typography.labelSmall) },
                )
                NavigationBarItem(
                    selected = tab == 2,
                    onClick = { tab = 2 },
                    icon = { Text("◆", color = amber, style = MaterialTheme.typography.labelSmall) },
                    label = { Text("ADEPT", color = ink, style = MaterialTheme.typography.labelSmall) },
                )
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when (tab) {
                0 -> GameScreen(gameVM)
                // WordsScreen reuses gameVM rather than its own model, so the words tab and the
                // lab read the same game state; a picked partner or a run operation jumps back to
                // tab 0.
                1 -> WordsScreen(gameVM, onPartnerPicked = { tab = 0 })
                else -> AdeptScreen(adeptVM)
            }
        }
    }
}
