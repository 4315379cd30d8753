/*
 * One JUnit test that runs the app end to end under Robolectric, with a fixed phone-sized screen
 * and native graphics so the screen is really drawn, and writes the result to a file.
 */
package com.mivetia.rancher

import com.mivetia.rancher.home.AppStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's "Run the app": starts the server stand-in, then the app from its launcher (the
 * Application and launcher activity from the manifest), agrees to the privacy terms, goes through
 * the guide to the main screen and draws that screen into a PNG:
 * `mvn -B test -Dtest=RunApp` (file: -Dscreenshot=..., default target/screenshots/main-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
class RunApp {
    @Test
    fun startToMainScreen() {
        AppStart.reset()
        val home = AppStart.throughConsentAndGuide()
        AppStart.idle(1000)
        // The screenshot system property overrides the file path; without it, the default under
        // target is used.
        val file = AppStart.screenshot(home, File(System.getProperty("screenshot", "target/screenshots/main-screen.png")))
        // Reading backend here also sets the server property again to this sandbox's test server.
        println("Main screen drawn to ${file.absolutePath} (server stand-in at ${backend.url()})")
        // Only checks that the file is non-empty, not what it shows.
        assertTrue(file.length() > 0)
    }
}
