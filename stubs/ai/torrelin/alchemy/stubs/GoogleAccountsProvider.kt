// Stand-in for Google's sign-in service on the device: a Credential Manager provider that answers
// a Google ID request from the device's Google accounts. Runs and tests only, never the app.
package ai.torrelin.alchemy.stubs

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

/** Found by Credential Manager through the meta-data that [Device.setUp] registers. */
class GoogleAccountsProvider(private val context: Context) : CredentialProvider {

    /** The first Google account signs in; its ID token is made from the account's name. */
    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        // Ignores the request's options and takes the first Google account, whereas Google's own
        // provider picks accounts by what the request asks for.
        val account = AccountManager.get(this.context).getAccountsByType("com.google").firstOrNull()
        executor.execute {
            if (account == null) {
                callback.onError(NoCredentialException("на устройстве нет Google-аккаунта"))
            } else {
                // An unsigned token built from the account name, unlike the signed JWT that Google
                // issues.
                val token = "stub." + Base64.encodeToString(account.name.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
                val credential = GoogleIdTokenCredential.Builder().setId(account.name).setIdToken(token).build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException()) }
    }

    override fun isAvailableOnDevice(): Boolean = true

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        // Clears nothing and just reports success.
        executor.execute { callback.onResult(null) }
    }
}
