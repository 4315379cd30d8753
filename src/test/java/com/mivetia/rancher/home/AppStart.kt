/*
 * Drives the app under Robolectric the way a user would. It resolves the launcher intent, builds
 * each activity through an ActivityController kept in controllers, and reads the next intent the
 * app started from the shadow application to start the following screen. until and idle advance
 * the main looper so queued work and replies run. The view helpers walk the hierarchy to reach
 * tabs, rows, texts and ancestors. reset must run before and after every test: it waits for
 * backend replies, destroys the screens newest first, and clears static state in SpUtil,
 * ToastUtils and FileProvider.
 */
package com.mivetia.rancher.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.answered
import com.mivetia.rancher.backend
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.widget.TabGroupView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** findViewById for a view the screen has (the SDK stubs mark its result nullable). */
fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
/**
 * As with View.find, the !! turns a missing id into a NullPointerException at the call site.
 */
fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
fun <T : View> Dialog.find(id: Int): T = findViewById<T>(id)!!

/**
 * Starts the app as the launcher does (the manifest's launcher activity, in the Application the
 * manifest names) and follows each screen it starts, letting the looper and the server stand-in
 * run in between.
 */
object AppStart {
    /**
     * Every controller started so far, in start order; reset tears them down in reverse and
     * controllerOf searches them.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    /**
     * Forgets what an earlier test left in the app's singletons and closes its screens, once the
     * replies they wait for are in (a screen left open hears the next test's events). Tests call it
     * after too, so their screens close while their app is up: a frame a window still owes would
     * otherwise run in the next test's set-up, before its app exists.
     */
    fun reset() {
        // The bare reference evaluates the backend property before idleUntil waits for answered().
        backend
        idleUntil { answered() }
        // Reversed, so a screen goes before the one that started it; runCatching keeps one failing
        // teardown from skipping the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        // Nulls the static instance so this test no longer holds the earlier test's SpUtil object.
        SpUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Sets lastToastTime to -1_000_000 so a time kept from an earlier test does not carry into
        // this one.
        ToastUtils::class.java.getDeclaredField("lastToastTime").apply { isAccessible = true }.setLong(null, -1_000_000L)
        // FileProvider keeps each authority's roots in a static cache; each test has its own files folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun launcherIntent(): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().packageName)

    /** Starts the activity the manifest resolves the intent to. */
    fun launch(intent: Intent = launcherIntent()): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Flags 0; the !! fails when no activity in the manifest matches the intent.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // Copies the intent and makes it explicit, because start needs a component to know the
        // class to build.
        return start(Intent(intent).setClassName(app, info.name))
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // Class.forName reads the component, so start only takes explicit intents, such as those
        // the app itself started; the intent becomes the activity's getIntent().
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        controllers.add(controller)
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return controller.setup().get()
    }

    /**
     * last picks the newest controller for that instance; it throws NoSuchElementException for an
     * activity not started here.
     */
    fun controllerOf(activity: Activity): ActivityController<*> = controllers.last { it.get() === activity }

    /** The intent of the screen the app asked to open next, not started (the system's permission prompts skipped). */
    fun nextIntent(): Intent? {
        while (true) {
            // Each read removes the intent from the shadow's queue, so a second call returns the
            // following one.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
            // Permission requests show up as started activities with this action; they are skipped
            // so callers see the next real screen.
            if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return intent
        }
    }

    /** The screen the app asked to open next (null when none), now started. */
    fun next(): Activity? = nextIntent()?.let { start(it) }

    /** Runs the main looper (time moving on) until the condition holds. */
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        // A wall-clock deadline: 10_000 ms becomes 10_000_000_000 ns. Each round advances looper
        // time by 20 ms and sleeps 10 ms of real time so background threads can deliver.
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(10)
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition()
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The text of the last toast the app's ToastUtils (or Toast.makeText) showed. */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txt_content)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /** The launch as a first-time user makes it: consent, the three guide pages, the main screen. */
    fun throughConsentAndGuide(): HomeActivity {
        // Gives the launch 4000 ms of looper time before the consent dialog is looked up.
        val start = launch()
        idle(4000)
        latestDialog()!!.find<View>(R.id.tv_user_agree).performClick()
        // After consent the app starts the screen holding the guide pager.
        val splash = next()!!
        tapLastGuidePage(splash)
        return awaitHome(next() as HomeActivity)
    }

    /** A later launch: consent and guide are behind, so the launcher leads to the main screen. */
    fun openMain(): HomeActivity {
        // With these two values stored, the launcher leads past consent and guide.
        SpUtil.getInstance().putString(SpUtil.keyUserPrivate, "yes")
        SpUtil.getInstance().putString("firstTime", "1")
        launch()
        idle(4000)
        // The first screen started is discarded; the second is expected to be the HomeActivity.
        next()
        return awaitHome(next() as HomeActivity)
    }

    fun tapLastGuidePage(splash: Activity) {
        val pager = splash.find<ViewPager>(R.id.guide_vp)
        // The last page index is count - 1; with three guide pages, that is 2.
        pager.currentItem = pager.adapter!!.count - 1
        idle(100)
        // The pager may hold several item_des views, so only the one with a click listener is
        // tapped.
        descendants(pager).first { it.id == R.id.item_des && it.hasOnClickListeners() }.performClick()
    }

    fun awaitHome(home: HomeActivity): HomeActivity {
        // check throws IllegalStateException if the tabs or fragments are not there within 10 s; a
        // further 200 ms lets pending layout run.
        check(until { home.find<TabGroupView>(R.id.tab).childCount > 0 && home.supportFragmentManager.fragments.isNotEmpty() })
        idle(200)
        return home
    }

    /** The tab page of that class, once the fragment manager has added it. */
    inline fun <reified T : Fragment> page(home: HomeActivity): T {
        // The reified T lets the is-check work at runtime; a non-null view means the fragment's
        // view has been created.
        check(until { home.supportFragmentManager.fragments.any { it is T && it.view != null } })
        return home.supportFragmentManager.fragments.first { it is T } as T
    }

    /**
     * Finds the tab's TextView by title, then climbs to the tab itself, the direct child of the
     * tab group.
     */
    fun tab(home: HomeActivity, title: String): View =
        descendants(home.find(R.id.tab)).first { it is TextView && it.text.toString() == title }.let { tabOf(it) }

    private fun tabOf(view: View): View {
        var v = view
        // The view must sit under R.id.tab; otherwise a parent that is not a View makes the cast
        // fail.
        while ((v.parent as View).id != R.id.tab) v = v.parent as View
        return v
    }

    /**
     * Depth-first, root first, then each child's subtree in child order.
     */
    fun descendants(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The shown view under root whose own text is exactly text. */
    fun withText(root: View, text: String): View? =
        descendants(root).firstOrNull { it is TextView && it.text.toString() == text && it.isShown }

    /** The list row (a direct child of the RecyclerView) that holds view. */
    fun rowOf(view: View): View {
        var v = view
        // Fails with a ClassCastException if no RecyclerView encloses the view.
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /** The nearest view holding this one (itself included) with the id. */
    fun ancestor(view: View, id: Int): View {
        var v = view
        // Starts with the view itself; climbing past the root fails on the cast.
        while (v.id != id) v = v.parent as View
        return v
    }

    /** What a pull on the refresh layout triggers. */
    fun pull(layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        // Reads the private listener by reflection and calls onRefresh directly, without a drag
        // gesture; the cast fails if no listener is set.
        val field = layout.javaClass.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Draws the activity's window into a PNG (needs Robolectric's native graphics). */
    fun screenshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        // The decor view must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Creates missing parent folders so the stream can open the file.
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
