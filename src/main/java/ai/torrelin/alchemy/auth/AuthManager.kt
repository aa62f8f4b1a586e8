/*
 * Obtains a Google ID token through Credential Manager and keeps the last one in memory with its
 * fetch time. idToken returns the cached token while it is under 45 minutes old, and otherwise
 * calls signIn without the interactive fallback. signIn first asks only for authorized accounts
 * with auto-select. In interactive mode it then falls back to the full account list.
 */
package ai.torrelin.alchemy.auth

import android.content.Context

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Получает Google ID-токен через Credential Manager и кэширует его в памяти
 * (TTL 45 мин).
 */
class AuthManager(private val activityContext: Context) {

    private val credentialManager = CredentialManager.create(activityContext)

    private var cachedToken: String? = null
    private var cachedAt: Long = 0L

    /** Возвращает ID-токен из кэша; при необходимости — тихое обновление. */
    suspend fun idToken(): String {
        val cached = cachedToken
        // 45 * 60 * 1000 = 2,700,000 ms, so a token cached at time t is reused at t+44 min but
        // refetched at t+46 min.
        if (cached != null && System.currentTimeMillis() - cachedAt < 45 * 60 * 1000) {
            return cached
        }
        return signIn(interactiveFallback = false)
    }

    /** Явный вход. interactiveFallback=true — при неудаче показывает полный список аккаунтов. */
    suspend fun signIn(interactiveFallback: Boolean = true): String {
        val token = try {
            request(filterAuthorized = true)
        } catch (e: GetCredentialException) {
            // In silent mode the full chooser is never shown; the failure is rethrown as
            // AuthException with the original as cause.
            if (!interactiveFallback) throw AuthException("вход не выполнен: ${e.message}", e)
            // Показываем полный список аккаунтов.
            request(filterAuthorized = false)
        }
        // The cache changes only after a token is obtained, so a failed attempt leaves the
        // previous token and time in place.
        cachedToken = token
        cachedAt = System.currentTimeMillis()
        return token
    }

    fun signOut() {
        cachedToken = null
        cachedAt = 0L
    }

    private suspend fun request(filterAuthorized: Boolean): String {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .setFilterByAuthorizedAccounts(filterAuthorized)
            .setAutoSelectEnabled(filterAuthorized)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()

        val result = credentialManager.getCredential(activityContext, request)
        val credential = GoogleIdTokenCredential.createFrom(result.credential.data)
        return credential.idToken
    }
}
