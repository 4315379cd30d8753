/*
 * Tests of jump-key routing. A jump link's path names a key, and the text after '#' is split into
 * name=value pairs joined by '&'. The three entry points tested are the push handler,
 * WebJumpUtils.openJumpUrl and LinkRouter.ExplorerLauncher.launch. All start their screen from the
 * application context and pass the pairs as a HashMap extra. A key with no screen starts nothing
 * and returns false, while the browser key hands its link to ACTION_VIEW.
 */
package com.mivetia.rancher.shared

import android.app.Application
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.utils.UmengUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The router: a jump key names a screen, the params after '#' reach it as its extras. */
@RunWith(RobolectricTestRunner::class)
class RouterTest {
    init { backend }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aPushWithAJumpKeyOpensItsScreenWithTheParams() {
        // The push's custom field is JSON whose "key" holds the jump link.
        val push = UMessage().apply { custom = """{"key":"http://jump/myCattle#status=1&title=我的牛"}""" }
        UmengUtils.handlePush(app, push)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MyCowActivity::class.java.name, started.component!!.className)
        // type stays "0" even though the params carry status=1; the params travel separately in
        // "maps".
        assertEquals("0", started.getStringExtra("type"))
        assertEquals(hashMapOf("status" to "1", "title" to "我的牛"), started.getSerializableExtra("maps"))
        // An activity started from an application context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun theBullsKeyOpensTheBullsTabWithItsFilter() {
        WebJumpUtils.openJumpUrl(app, "http://jump/bulls#projectType=2&lookLimitDay=90", null)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        // The bulls key goes to the main screen instead: home_tag picks the tab, and the filter
        // arrives under "maps_cow" rather than "maps".
        assertEquals("bulls", started.getStringExtra("home_tag"))
        assertEquals(hashMapOf("projectType" to "2", "lookLimitDay" to "90"), started.getSerializableExtra("maps_cow"))
    }

    @Test
    fun aKeyWithoutAScreenIsLeftToTheCallerAndTheBrowserKeyOpensTheLink() {
        // An unknown key returns false and starts nothing, leaving the link to the caller.
        assertFalse(LinkRouter.ExplorerLauncher.launch(app, "noSuchScreen", "a=1", ""))
        assertNull(shadowOf(app).nextStartedActivity)

        // The second argument is the link itself, passed as the data of an ACTION_VIEW intent.
        assertTrue(LinkRouter.ExplorerLauncher.launch(app, "openInExplorer", "https://www.app.example/downLoad.html", ""))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.app.example/downLoad.html", started.dataString)
    }
}
