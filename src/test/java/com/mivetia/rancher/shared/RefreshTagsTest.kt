/*
 * Robolectric tests showing that tag strings posted on the global EventBus act on screens built on
 * RefreshActivity. A refresh tag repeats the screen's request, a finish tag closes the screen, and
 * a login tag closes the login screen. Any other string posted on the bus leaves the screen open.
 */
package com.mivetia.rancher.shared

import com.mivetia.rancher.activity.AddressActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.loginAsRegisteredUser
import com.mivetia.rancher.shop.start
import com.mivetia.rancher.utils.SpUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.RefreshActivity

/** The tags posted on the event bus reach the screens built on RefreshActivity. */
@RunWith(RobolectricTestRunner::class)
class RefreshTagsTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    @Test
    fun aRefreshTagReloadsTheScreenAndAFinishTagClosesIt() {
        loginAsRegisteredUser()
        val screen = start(AddressActivity::class.java)
        assertTrue(idleUntil { backend.lastRequest?.path == "user/addressList" })

        // Clearing lastRequest first means the wait below can match only a request made after the
        // post.
        backend.lastRequest = null
        EventBus.getDefault().post(RefreshActivity.eventTags.refreshTag())
        assertTrue(idleUntil { backend.lastRequest?.path == "user/addressList" })
        assertFalse(screen.isFinishing)

        EventBus.getDefault().post(RefreshActivity.eventTags.finishTag())
        // No wait is needed: the finish happens while the post is delivered.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun otherStringsOnTheBusDoNotReachTheScreenButALoginDoes() {
        val login = start(PwdLoginActivity::class.java)
        // The login screen's own TAG_CONTENT string is not one of the tags, so the screen stays
        // open.
        EventBus.getDefault().post(login.TAG_CONTENT)
        assertFalse(login.isFinishing)

        EventBus.getDefault().post(RefreshActivity.eventTags.successLoginTag())
        assertTrue(login.isFinishing)
    }

    @Test
    fun aRequestThatNeedsALoginOpensTheLoginScreen() {
        SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
        val screen = start(AddressActivity::class.java)
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity can read it
        // on the next line.
        assertTrue(idleUntil { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(PwdLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
