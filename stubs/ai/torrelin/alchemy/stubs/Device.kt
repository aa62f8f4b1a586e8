// Stand-in for the phone's set-up under Robolectric: what a device with Google Play services would
// hold. Shared by the start and the tests.
package ai.torrelin.alchemy.stubs

import android.accounts.Account
import android.accounts.AccountManager
import android.content.pm.ServiceInfo
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

object Device {
    /**
     * Turns the framework credential service off, which never answers under Robolectric, so that
     * Credential Manager takes [GoogleAccountsProvider]; adds a Google account unless told not to.
     */
    fun setUp(withAccount: Boolean = true) {
        ShadowServiceManager.setServiceAvailability("credential", false)
        val app = RuntimeEnvironment.getApplication()
        val provider = GoogleAccountsProvider::class.java.name
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = provider
            metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", provider) }
        })
        if (withAccount) {
            AccountManager.get(app).addAccountExplicitly(Account("adept@example.com", "com.google"), null, null)
        }
    }
}
