/*
 * Renders a full-screen, centred sign-in page with an emblem, a title, a subtitle, one button that
 * calls onSignIn, and an optional error line. The screen keeps no state of its own: the caller
 * supplies busy and error, and the page redraws whenever either changes.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.ui.theme.muted
import ai.torrelin.alchemy.ui.theme.paper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SignInScreen(
    busy: Boolean,
    error: String?,
    onSignIn: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = paper) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("⚗️", fontSize = 56.sp)
            Text("Семантическая алхимия", fontSize = 22.sp, modifier = Modifier.padding(top = 8.dp))
            Text(
                "игра о порождении понятий из четырёх стихий",
                color = muted,
                modifier = Modifier.padding(top = 4.dp, bottom = 28.dp),
                textAlign = TextAlign.Center,
            )
            // While busy is true, the button is disabled and its label switches to a progress
            // text, so taps are ignored until the caller clears busy.
            Button(onClick = onSignIn, enabled = !busy) {
                Text(if (busy) "входим…" else "Войти через Google")
            }
            // The error line is left out entirely when error is null, but an empty string still
            // adds padded space below the button.
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp, modifier = Modifier.padding(top = 16.dp),
                    textAlign = TextAlign.Center)
            }
        }
    }
}
