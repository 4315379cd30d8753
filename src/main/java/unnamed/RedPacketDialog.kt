/*
 * Dialog that lists red packets fetched page by page from the hongbao/list endpoint and lets the
 * user pick one. initView wires close, pull-to-refresh, load-more and item clicks, then requests
 * page 1. loadRedPackets sends the filter parameters and the current page, and its observer
 * rebuilds or extends the adapter's list. Page 1 always begins with a placeholder RedPacketBean(0,
 * type) at index 0. A pick is reported through EventBus as a RedPacketBean, and the dialog then
 * closes. The picked index lives in a companion field shared by all instances and is reset on each
 * initView.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.RedPacketAdapter
import com.mivetia.rancher.bean.RedPacketBean
import com.mivetia.rancher.bean.RedPacketList
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * 选择红包
 */
class RedPacketDialog(context: Context, val type: String,
                      val limitDay: String,//有效时间
                      val limitAmount: String,//额度
                      val redSelect: RedPacketBean  //选中的
                      ) :
    BaseDialog(context) {

    /**
     * The adapter receives redSelect, the packet chosen before this dialog opened.
     */
    val adapter = RedPacketAdapter(R.layout.dialog_item_red_packet_layout,redSelect)
    /**
     * Page number sent with the next request: it starts at 1, load-more raises it and refresh
     * resets it.
     */
    var page = 1


    companion object {
        /**
         * Index of the picked row, kept as a string and shared across instances. It must stay
         * parseable, because the click handler calls toInt() on it.
         */
        var selectedPosition = "0"
    }

    override fun initView() {
        // Reset so that a pick made in an earlier dialog does not point into this list.
        selectedPosition = "0"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        findViewById<LinearLayout>(R.id.ll_out).setOnClickListener {
            dismiss()
        }

        // Example: row 2 was picked before and row 4 is tapped. Row 4 gets select=true, row 2 gets
        // select=false, selectedPosition becomes "4" and row 4 is posted.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as RedPacketBean   //选择的
            bean.select = true
            if (selectedPosition.trim().isNotEmpty() && selectedPosition.toInt() != position) {
                val oldBean = adapter.data[selectedPosition.toInt()] as RedPacketBean
                oldBean.select = false
            }
            selectedPosition = position.toString()
            // Row 0 is the placeholder, so a new RedPacketBean(0, type) is posted instead of the
            // list entry itself.
            if (position == 0) {
                val bean = adapter.data[position] as RedPacketBean
                EventBus.getDefault().post(RedPacketBean(0,bean.type))
            } else {
                EventBus.getDefault().post(adapter.data[selectedPosition.toInt()] as RedPacketBean)
            }
            dismiss()
        }

        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Page moves forward before the request, so the response is appended after the
                // rows already shown.
                page++    //当前要加载的页数
                loadRedPackets(type, "0", limitDay, limitAmount)
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sr_refresh).setOnRefreshListener {
            // Refresh goes back to page 1, which makes handleRedPackets clear the list.
            page = 1
            loadRedPackets(type, "0", limitDay, limitAmount)
        }

        loadRedPackets(type, "0", limitDay, limitAmount)
    }

    /**
     * Shows the refresh spinner, then requests one page with these filters. This dialog always
     * passes "0" as the status.
     */
    fun loadRedPackets(redType: String, status: String, limitDay: String, limitAmount: String) {
        findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = true
        val params = HashMap<String, String>()
        params["type"] = redType  //类型
        params["status"] = status //子状态
        params["limitAmount"] = limitAmount  //额度
        params["limitDay"] = limitDay //有效时间
        params["page"] = page.toString()
        HttpUtil.getData("hongbao/list", params, RedPacketList::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(t: Any) {
                    t as RedPacketList
                    handleRedPackets(t)
                }

                // Page 1 replaces the list: it clears the data, inserts the placeholder at index
                // 0, then appends rateCoupon. Later pages only append.
                fun handleRedPackets(t: RedPacketList) {
                    findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = false
                    if (page == 1) {
                        adapter.data.clear()
                        if (redSelect.id == 0){
                            adapter.addData(0, RedPacketBean(0,redType))
                        }else{
                            adapter.addData(0, RedPacketBean(0,redType))
                        }

                    }
                    adapter.addData(t.rateCoupon)

                    // Example: with t.pages = 3, pages 1 and 2 leave load-more enabled. Page 3
                    // shows the end footer and disables load-more.
                    if (page >= t.pages) {
                        adapter.loadMoreEnd(false)  //显示已加载所有数据布局
                        adapter.setEnableLoadMore(false)//加载完成 禁止上拉加载更多
                    } else {
                        adapter.loadMoreComplete()
                        adapter.setEnableLoadMore(true)
                    }
                }

                // Hides the spinner and toasts the message, or an empty string when the throwable
                // carries none.
                override fun onError(e: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = false
                    ToastUtils.showToast(context,e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = false
                    context.startActivity(Intent(context, PwdLoginActivity::class.java))
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.dialog_red_packet_layout
}
