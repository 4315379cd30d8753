/*
 * Draws the home tab from the host's homeData and reveals each filled group through posts on a
 * main-thread handler. updateView fills the banners, notices and icons, reorders the project and
 * experience sections by sort, swaps in a HomeCowFragment, and ends with loadTask. loadTask and
 * showTask fill the task row and remember taskData and pendingUrl, which showGiftPopup and
 * routeFrom later use to open the task's link. onDestroyView drops all pending posts and any open
 * gift popup.
 */
package com.mivetia.rancher.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ClaimDetailActivity
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.adapter.TaskAdapter
import com.mivetia.rancher.bean.HomeDataSort
import com.mivetia.rancher.bean.TaskData
import com.mivetia.rancher.http.BaseResponse
import com.mivetia.rancher.http.RxHelper
import com.mivetia.rancher.http.request.UserRequest
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.view.BfHomeBroadcastView
import com.mivetia.rancher.view.BfHomeHotIconView
import com.mivetia.rancher.view.HomeImageSwitcher
import unnamed.AwardPopup
import unnamed.BaseFragment
import java.util.Collections

/**
 * The "index" tab. Everything it shows comes from HomeActivity.homeData: banners, the notice line,
 * the hot icons and the sections ordered by their sort values (project recommendation through
 * HomeCowFragment, the experience project). With a saved token it also loads the task row
 * (/usertask/list). updateView() redraws it whenever HomeActivity has new home data; before the
 * view exists it does nothing and initView draws instead.
 */
class HomeFragment() : BaseFragment() {

    /** The tab key is kept in the arguments, so a page the system recreates has it too. */
    constructor(pageKey: String?) : this() {
        arguments = Bundle().apply { putString("pageKey", pageKey) }
    }

    /**
     * requireArguments throws when the fragment has no arguments, so a page built with the
     * no-argument constructor and never given a Bundle fails here.
     */
    val pageKey: String? get() = requireArguments().getString("pageKey")

    /**
     * Set by showTask and cleared by loadTask when there is no token; routeFrom needs its link.
     */
    var taskData: TaskData? = null

    /**
     * The gift picture a claimable task shows in the award popup.
     */
    var pendingUrl: String? = null

    /**
     * The experience-project section while the home data has one (ShowGroupRunnable shows it), else null.
     */
    var experienceAnchor: View? = null

    /**
     * Every post runs on the main thread in the order posted; onDestroyView removes them all.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var awardPopup: AwardPopup? = null

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {
        super.initView()
        updateView()
    }

    fun updateView() {
        // Before the view exists, outside HomeActivity or without home data, nothing happens.
        val root = view ?: return
        val homeData = (activity as? HomeActivity)?.homeData ?: return

        if (!homeData.banners.isNullOrEmpty()) {
            // The banner group is revealed only when there are banners; the switcher still gets
            // the data either way.
            handler.post(ShowGroupRunnable(root.findViewById(R.id.ll_home_banner)))
        }
        root.findViewById<HomeImageSwitcher>(R.id.home_banner).setBanners(homeData.banners, homeData.banner_second)

        val notice = root.findViewById<BfHomeBroadcastView>(R.id.home_notice)
        notice.setParentHandler(handler)
        notice.showNotices(homeData.noticesRoll, homeData.notice_second, homeData.notice_icon)

        if (!homeData.icons.isNullOrEmpty()) {
            root.findViewById<BfHomeHotIconView>(R.id.home_icons).setData(homeData.icons)
            handler.post(ShowGroupRunnable(root.findViewById(R.id.ll_home_icons)))
        }

        // Sections follow their sort values: each is moved to the end in ascending order.
        val sections = root.findViewById<LinearLayout>(R.id.ll_home_sections)
        val projectView = root.findViewById<LinearLayout>(R.id.ll_home_project)
        val experienceView = root.findViewById<LinearLayout>(R.id.ll_home_experience)
        // E.g. project sort 2 and experience sort 1: experience goes to the end first, then
        // project, leaving experience above project. A null sort counts as 0, and a section
        // without data is left where it is and hidden below.
        val sorts = ArrayList<HomeDataSort>()
        val project = homeData.project
        if (project != null && !project.list.isNullOrEmpty()) {
            sorts.add(HomeDataSort("project", project.sort ?: 0))
        }
        // The experience project is preferred; the new-user project is the fallback.
        val experience = homeData.experienceProject ?: homeData.newUserProject
        if (experience?.project != null) {
            sorts.add(HomeDataSort("experience", experience.sort ?: 0))
        }
        Collections.sort(sorts, SortComparator)
        for (sort in sorts) {
            val section = if (sort.fieldName == "project") projectView else experienceView
            sections.removeView(section)
            sections.addView(section)
        }

        if (project != null && !project.list.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tv_home_project_title).text = project.title
            // replace rather than add, so each redraw leaves one HomeCowFragment;
            // commitAllowingStateLoss does not throw if the state is already saved.
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_home_cow, HomeCowFragment(project))
                .commitAllowingStateLoss()
            handler.post(ShowGroupRunnable(projectView))
        } else {
            // Hidden when the project list is null or empty.
            projectView.visibility = View.GONE
        }

        if (experience?.project != null) {
            val item = experience.project!!
            experienceAnchor = experienceView
            root.findViewById<TextView>(R.id.tv_experience_title).text = experience.title
            root.findViewById<TextView>(R.id.tv_experience_project).text = item.title
            ImageLoader.loadImage(activity, root.findViewById<ImageView>(R.id.iv_experience), experience.topPicture)
            experienceView.setOnClickListener {
                val intent = Intent(activity, ClaimDetailActivity::class.java)
                intent.putExtra("projectId", item.id)
                intent.putExtra("tag", "home")
                // The click passes the item's id, a "home" tag and its total amount to the claim
                // detail.
                intent.putExtra("totalAmount", item.total_amount)
                startActivity(intent)
            }
            handler.post(ShowGroupRunnable(experienceView))
        } else {
            // Cleared along with hiding the section, so experienceAnchor is non-null only while
            // the section can show.
            experienceAnchor = null
            experienceView.visibility = View.GONE
        }

        // Runs on every redraw, so the task row follows the current login state.
        loadTask()
    }

    /**
     * The task row needs a login; without a token it stays hidden.
     */
    private fun loadTask() {
        val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
        if (token.isEmpty()) {
            taskData = null
            view?.findViewById<View>(R.id.ll_home_task)?.visibility = View.GONE
            return
        }
        RxHelper.operate(
            this, UserRequest.userAPi.getTask(
                AppInfo.appVersion, token, "Android",
                SpUtil.getInstance().getString(SpUtil.keyDatasource1),
                SpUtil.getInstance().getString(SpUtil.keyAppName)
            )
        ).subscribe(object : HttpObserver<BaseResponse<TaskData>>() {
            override fun onNext(t: BaseResponse<TaskData>) {
                // Only code "1" with data redraws the row; any other reply leaves it as it was.
                if (t.code == "1" && t.data != null) showTask(t.data!!)
            }

            override fun onError(e: Throwable) {
                // Failures are only logged; the row stays as it was.
                e.printStackTrace()
            }
        })
    }

    private fun showTask(task: TaskData) {
        val root = view ?: return
        taskData = task
        pendingUrl = task.giftPicture
        root.findViewById<TextView>(R.id.tv_task_title).text = task.title
        val desc = root.findViewById<TextView>(R.id.tv_task_desc)
        desc.text = task.description
        val tvTask = root.findViewById<TextView>(R.id.tv_task)
        tvTask.text = task.buttonText

        // A new adapter for each reply, so items from an earlier reply are not kept.
        val adapter = TaskAdapter(R.layout.item_task_layout)
        // A null giftStep counts as 0.
        adapter.setFinishedPosition(task.giftStep ?: 0)
        val rvTask = root.findViewById<RecyclerView>(R.id.rv_task)
        rvTask.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvTask.adapter = adapter
        // A null icon list shows an empty row.
        adapter.addData(task.missionIconList ?: ArrayList())

        // The four posts run in this order on the main looper: the button runnable, the button
        // shown, the description runnable, then the whole row revealed.
        handler.post(TaskViewRunnable(tvTask, this))
        handler.post { tvTask.visibility = View.VISIBLE }
        handler.post(TaskViewRunnable(desc, this))
        handler.post(ShowGroupRunnable(root.findViewById(R.id.ll_home_task)))
    }

    /**
     * The views of the task row that are showing now.
     */
    fun getVisibleViews(): Iterable<View> {
        // Without a view there is nothing to return.
        val root = view ?: return emptyList()
        return listOf<View>(root.findViewById(R.id.tv_task_desc), root.findViewById(R.id.tv_task))
            .filter { it.visibility == View.VISIBLE }
    }

    fun hideVisibleViews() {
        // Hides whichever of the description and the button are showing.
        getVisibleViews().forEach { it.visibility = View.GONE }
    }

    /**
     * Shows the claimable gift; a tap on it opens the task's page.
     */
    fun showGiftPopup(url: String) {
        val anchor = view ?: return
        // While a popup is showing, a second call is ignored.
        if (awardPopup?.popup?.isShowing == true) return
        awardPopup = AwardPopup(activity, url, null, object : AwardPopup.AwardClickListener {
            override fun onClick() {
                // This tab's page key becomes the tag of the opened page.
                routeFrom(pageKey)
            }
        })
        awardPopup!!.buildPopup().showAtLocation(anchor, Gravity.TOP, 0, 0)
    }

    /**
     * Opens the task's page, tagged with the page it was opened from.
     */
    fun routeFrom(key: String?) {
        val link = taskData?.link
        // Nothing opens without task data or with an empty link.
        if (link.isNullOrEmpty()) return
        WebJumpUtils.openWebviewWithTag(activity!!, link, "", key ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending posts would otherwise touch views that are gone.
        handler.removeCallbacksAndMessages(null)
        // Any gift popup is dismissed together with the view.
        awardPopup?.dismissIfShowing()
    }
}
