// Test-side helper for the stand-in for the app's backend (stubs/backend): starts one BackendServer
// on a free loopback port and points the app at it through the `tanhuos.backend` system property.
package com.example.tanhuos

import com.example.backend.BackendServer
import java.io.File

object TestBackend {
    private const val KEY = "tanhuos.backend.instance"
    private var ownUrl = ""

    /**
     * The running server, started on first use (once per JVM and class loader), which also sets
     * `tanhuos.backend`. Test hooks: expireTokens(), setLevel(phone, level), lastCode(phone),
     * storedObject(key).
     */
    val server: BackendServer by lazy {
        synchronized(System.getProperties()) {
            val shared = System.getProperties()[KEY] as? BackendServer
            if (shared != null) {
                ownUrl = System.getProperty("tanhuos.backend"); shared
            } else {
                // The seed file is found from the project root, where Maven runs the tests.
                val s = BackendServer(File(System.getProperty("tanhuos.backend.seed") ?: "stubs/backend/seed.json"))
                ownUrl = "http://127.0.0.1:${s.start(0)}"
                System.getProperties()[KEY] = s
                System.setProperty("tanhuos.backend", ownUrl)
                s
            }
        }
    }

    /** http://127.0.0.1:<port> of [server]. */
    val url: String get() { server; return ownUrl }
    val port: Int get() = url.substringAfterLast(':').toInt()

    /**
     * Starts the server if needed and (re)sets `tanhuos.backend` to it. Call it from a test's
     * setup: a Robolectric sandbox with its own class loader gets its own server, and this keeps
     * the property pointing at the one the running test talks to.
     */
    fun start(): BackendServer {
        val s = server
        System.setProperty("tanhuos.backend", ownUrl)
        return s
    }
}
