// Stand-in for what surrounds the app on a phone: the device's set-up and the game server, made
// ready before the rule after it launches MainActivity. Shared by the start and the tests.
package ai.torrelin.alchemy.stubs

import org.junit.rules.ExternalResource

class Backend(private val withAccount: Boolean = true) : ExternalResource() {
    lateinit var server: GameServer

    override fun before() {
        server = GameServer()
        System.setProperty("alchemy.api", server.address)
        Device.setUp(withAccount)
    }

    override fun after() = server.stop()
}
