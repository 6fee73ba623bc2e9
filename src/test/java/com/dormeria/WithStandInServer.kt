package com.dormeria

import com.dormeria.stubs.server.StandInServer
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * Test classes that start the app extend this: a fresh stand-in server runs for the class, and the
 * app's base-URL setting points at it before the app starts.
 */
abstract class WithStandInServer {

    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer()
            System.setProperty("dormeria.api.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
