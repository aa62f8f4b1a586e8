/*
 * Covers sign-in. With an account on the device, the button opens the shell with its tabs, and
 * AuthManager keeps giving the same token until signOut. Without an account, the failure shows
 * under the sign-in button, which stays on screen.
 */
package ai.torrelin.alchemy

import ai.torrelin.alchemy.auth.AuthException
import ai.torrelin.alchemy.auth.AuthManager
import ai.torrelin.alchemy.stubs.Backend
import android.accounts.Account
import android.accounts.AccountManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule(order = 0) val backend = Backend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signInOpensTheShell() {
        compose.signIn()
        compose.onNodeWithText("WORDS").assertIsDisplayed()
        compose.onNodeWithText("ADEPT").assertIsDisplayed()
    }

    @Test
    fun tokenIsReusedUntilSignOut() = runBlocking {
        val auth = AuthManager(compose.activity)
        val token = auth.idToken()
        val accounts = AccountManager.get(compose.activity)
        // Removing the account before the second call shows that idToken returns the earlier token
        // without it.
        accounts.removeAccountExplicitly(Account("adept@example.com", "com.google"))
        assertEquals(token, auth.idToken())
        auth.signOut()
        // After signOut no account is left, so asking again throws AuthException.
        assertThrows(AuthException::class.java) { runBlocking { auth.idToken() } }
        // Unit makes runBlocking return Unit, so the test method keeps the void signature that
        // JUnit runs.
        Unit
    }
}

@RunWith(AndroidJUnit4::class)
class SignInWithoutAccountTest {
    /**
     * withAccount = false makes Device.setUp skip adding the account.
     */
    @get:Rule(order = 0) val backend = Backend(withAccount = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun failureShowsUnderTheButton() {
        compose.onNodeWithText("Войти через Google").performClick()
        // A substring match, since the shown error may carry more text around this phrase.
        compose.await("нет Google-аккаунта", substring = true)
        compose.onNodeWithText("Войти через Google").assertIsDisplayed()
    }
}
