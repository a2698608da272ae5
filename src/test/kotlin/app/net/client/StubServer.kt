package app.net.client

import java.io.File
import java.io.IOException
import java.net.Socket

/**
 * Points the app at the stand-in server (stubs/server/server.py) through the setting
 * app.baseUrl: the one .ci/run started on STUB_PORT (8765), else one started for this test JVM.
 */
object StubServer {
    private val port = System.getenv("STUB_PORT") ?: "8765"

    fun start() {
        if (!listening()) {
            val script = File(System.getProperty("user.dir"), "../stubs/server/server.py").path
            val process = ProcessBuilder("python3", script, port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            var tries = 0
            while (!listening()) {
                check(tries++ < 100) { "stand-in server did not start: $script" }
                Thread.sleep(50)
            }
        }
        System.setProperty("app.baseUrl", "http://127.0.0.1:$port/")
    }

    private fun listening() = try {
        Socket("127.0.0.1", port.toInt()).close()
        true
    } catch (e: IOException) {
        false
    }
}
