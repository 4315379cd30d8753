/*
 * Drives the buying and paying flows through real screens and dialogs under Robolectric, checking
 * both what the UI shows and what the shared backend's cattle store records. Each test signs the
 * buyer in, seeds orders or red packets in backend.cattle, opens a screen with start or
 * AppStart.start, and then polls with idleUntil until the asynchronous answers have arrived.
 * Dialogs are reached with shownAfter, the next screen's Intent with startedAfter, and toast text
 * with toastAfter. State lives in the backend and the user's profile, so AppStart.reset runs
 * before and after every test, and a test that edits the profile puts the old values back in a
 * finally block.
 */
package com.mivetia.rancher.cattle

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Backend
import backend.Cattle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.BindCardActivity
import com.mivetia.rancher.activity.ClaimDetailActivity
import com.mivetia.rancher.activity.CowConfirmOrderActivity
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.activity.MyDisableCouponActivity
import com.mivetia.rancher.activity.MyGroupBullsDetailActivity
import com.mivetia.rancher.activity.MyPinBullsDetailActivity
import com.mivetia.rancher.activity.RealNameAuthenActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.adapter.MyCowAdapter
import com.mivetia.rancher.adapter.MyRedPacketAdapter
import com.mivetia.rancher.adapter.PayWayadapter
import com.mivetia.rancher.answered
import com.mivetia.rancher.answering
import com.mivetia.rancher.backend
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.shop.start
import com.mivetia.rancher.shownAfter
import com.mivetia.rancher.startedAfter
import com.mivetia.rancher.toastAfter
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.RedPacketDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CattlePayTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * A getter rather than a stored value, so that each use reads the store belonging to the
     * backend as it stands after the latest AppStart.reset.
     */
    private val cattle get() = backend.cattle

    /** The adopt project's detail, its buy button, and the confirm page loaded up to its coupons (the user has one). */
    private fun confirmPage(user: Backend.User): CowConfirmOrderActivity {
        // Seeded before the page opens so that the confirm page finds a kind "6" packet worth 10
        // and shows its coupon row. The wait at the end of this method depends on that row.
        cattle.addPacket(user.phone, "6", 10.0, 0, 0.0)
        val project = start(ClaimDetailActivity::class.java, Intent().putExtra("projectId", 1))
        // The buy button is only pressed once the title has loaded, because before that the
        // project's data has not arrived.
        idleUntil { project.v<TextView>(R.id.tv_claim_title).text.isNotEmpty() }
        // The confirm page is not launched automatically. The Intent the buy button fires is
        // captured here and then started by hand with its extras.
        val buy = startedAfter { project.v<View>(R.id.tv_claim_buy).performClick() }
        val page = start(CowConfirmOrderActivity::class.java, buy)
        idleUntil { page.v<View>(R.id.ll_cow_juan).visibility == View.VISIBLE }
        return page
    }

    /** Types the code the stand-in sent into the code dialog; returns the result page opened. */
    private fun enterCode(codeDialog: PayCodeDialog, phone: String): Intent {
        // Reads the current code for this phone from the backend, so the value is whatever the
        // most recent send produced.
        codeDialog.v<EditText>(R.id.et_code).setText(cattle.smsCodes[phone])
        return startedAfter { codeDialog.click(R.id.tv_ok) }
    }

    @Test
    fun buyCowWithAChosenCouponEndsUnpaid() {
        val user = loginAsBuyer()
        val page = confirmPage(user)
        // Added after the page has loaded. The picker only offers it if the picker fetches the
        // packets again when it opens, which the next wait checks.
        val coupon = cattle.addPacket(user.phone, "6", 80.0, 0, 0.0)
        val picker = shownAfter<RedPacketDialog> { page.v<View>(R.id.ll_cow_juan).performClick() }
        idleUntil { picker.adapter.data.any { it.id == coupon.id } }
        // the pick is posted on the event bus, which confirm pages of earlier tests hear too: this page's own dialogs are used
        picker.adapter.onItemClickListener!!.onItemClick(picker.adapter, View(page), picker.adapter.data.indexOfFirst { it.id == coupon.id })
        // runCatching turns an exception from reading the dialog before it exists into false, so
        // the loop keeps polling instead of failing.
        idleUntil { runCatching { page.dialogPayWay.isShowing }.getOrDefault(false) }
        assertEquals("-¥80.00", page.v<TextView>(R.id.tv_cow_quan_package).text.toString())

        // The new order is expected at this index, because placing it appends exactly one entry to
        // the store.
        val before = cattle.orders.size
        page.dialogPayWay.click(R.id.tv_pay)
        idleUntil { runCatching { page.inputCodeDialog.isShowing }.getOrDefault(false) }
        val order = cattle.orders[before]
        assertEquals(80.0, order.couponMoney, 0.0)
        // Placing the order already sets the chosen coupon's status to 1, before any code has been
        // entered.
        assertEquals(1, coupon.status)
        val result = enterCode(page.inputCodeDialog, user.phone)
        assertEquals(WebviewActivity::class.java.name, result.component!!.className)
        // Entering the right code does not make the order paid. The result web page is opened with
        // status=unpaid, and the order keeps status 0.
        assertTrue(result.getStringExtra("url")!!.endsWith("orderNo=${order.orderNo}&status=unpaid"))
        assertEquals(0, order.status)
    }

    @Test
    fun theTotalSubtractsTheRedPacketAndTheCouponThatAreKept() {
        val user = loginAsBuyer()
        // Two kind "2" packets, worth 30 and 40. The 30 one is kept for picking later, and the
        // page starts with the 40 one.
        val thirty = cattle.addPacket(user.phone, "2", 30.0, 0, 0.0)
        cattle.addPacket(user.phone, "2", 40.0, 0, 0.0)
        val page = confirmPage(user)
        val total = page.v<TextView>(R.id.totalAmount)
        // answered() is part of the wait so that the text is compared only once the backend has
        // replied. An earlier total would be stale.
        assertTrue("10500 less the newest red packet (40) and coupon (10)", idleUntil { answered() && total.text.toString() == "￥10450.00" })
        fun pick(index: (RedPacketDialog) -> Int) {
            // Every pick reopens the picker from the red-packet row, and then waits until the
            // packet worth 30 has been loaded into the list.
            val picker = shownAfter<RedPacketDialog> { page.v<View>(R.id.ll_red_p).performClick() }
            idleUntil { picker.adapter.data.any { it.id == thirty.id } }
            picker.adapter.onItemClickListener!!.onItemClick(picker.adapter, View(page), index(picker))
        }
        // 10500 − 30 − 10 = 10460: only the red packet changes, and the coupon worth 10 stays
        // subtracted.
        pick { it.adapter.data.indexOfFirst { bean -> bean.id == thirty.id } }
        assertEquals("￥10460.00", total.text.toString())
        // Row 0 removes the red packet: 10500 − 10 = 10490.
        pick { 0 }
        assertEquals("不使用 keeps the coupon", "￥10490.00", total.text.toString())
    }

    @Test
    fun buyingChecksTheAgreementTheRealNameAndTheBankCard() {
        val user = loginAsBuyer()
        val page = confirmPage(user)
        // Unticking the agreement must stop the order before any dialog opens. Only a toast
        // appears.
        page.v<CheckBox>(R.id.cb_agree).isChecked = false
        assertEquals("请先确认协议！", toastAfter { page.v<View>(R.id.tv_commit_order).performClick() })
        page.v<CheckBox>(R.id.cb_agree).isChecked = true

        val profile = Accounts.state().profile(user.phone)
        // A copy is taken before the list is cleared, so that both the finally block and the
        // rebinding step can restore the same cards.
        val cards = profile.cards.toList()
        profile.cards.clear()
        try {
            val payDialog = shownAfter<PayDialog> { page.v<View>(R.id.tv_commit_order).performClick() }
            assertEquals("请选择支付方式", toastAfter { payDialog.click(R.id.tv_pay) })
            val ways = payDialog.v<RecyclerView>(R.id.rv_pay_way).adapter as PayWayadapter
            // The way whose code is "key" is the one that opens the bind-card screen. Its index is
            // looked up rather than fixed.
            val addCard = startedAfter { ways.onItemClickListener!!.onItemClick(ways, View(page), ways.data.indexOfFirst { it.code == "key" }) }
            assertEquals(BindCardActivity::class.java.name, addCard.component!!.className)
            profile.cards.addAll(cards)
            // The cards are restored first and then "bind_cow" is posted, so that the open pay
            // dialog reloads its ways. Two ways are expected once the cards are back.
            EventBus.getDefault().post("bind_cow")
            idleUntil { ways.itemCount == 2 }
            val before = cattle.orders.size
            // With a way now selectable, tv_pay creates exactly one order and moves on to the SMS
            // code dialog.
            shownAfter<PayCodeDialog> { payDialog.click(R.id.tv_pay) }
            assertEquals(before + 1, cattle.orders.size)
        } finally {
            // Refills the cards only when the test failed before they were put back, so the cards
            // are never added twice.
            if (profile.cards.isEmpty()) profile.cards.addAll(cards)
        }

        val name = profile.trueName
        // With an empty real name, committing the order opens RealNameAuthenActivity instead of a
        // pay dialog. The old name is restored in the finally block.
        profile.trueName = ""
        try {
            // A fresh confirm page is opened, because the first one read the profile before the
            // name was cleared.
            val unnamed = confirmPage(user)
            unnamed.v<CheckBox>(R.id.cb_agree).isChecked = true
            val next = startedAfter { unnamed.v<View>(R.id.tv_commit_order).performClick() }
            assertEquals(RealNameAuthenActivity::class.java.name, next.component!!.className)
        } finally {
            profile.trueName = name
        }
    }

    @Test
    fun payAnUnpaidOrderFromTheListAndFromItsDetail() {
        val user = loginAsBuyer()
        val order = cattle.addOrder(user.phone, 1)
        val list = start(MyCowActivity::class.java, Intent().putExtra("type", "0").putExtra("status", ""))
        // The variable is assigned inside the polling block, and that block returns false until
        // the list's adapter exists and is a MyCowAdapter.
        lateinit var rows: MyCowAdapter
        idleUntil {
            rows = list.findViewById<RecyclerView>(R.id.rv_list)?.adapter as? MyCowAdapter ?: return@idleUntil false
            answered() && rows.data.any { it.orderNo == order.orderNo }
        }
        val payDialog = shownAfter<PayDialog> {
            // The child-click listener dispatches on the view's id. A bare View that carries
            // go_pay as its id is enough to take the pay branch.
            rows.onItemChildClickListener!!.onItemChildClick(rows, View(list).apply { id = R.id.go_pay }, rows.data.indexOfFirst { it.orderNo == order.orderNo })
        }
        val codeDialog = shownAfter<PayCodeDialog> { payDialog.click(R.id.tv_pay) }
        assertTrue(enterCode(codeDialog, user.phone).getStringExtra("url")!!.contains("orderNo=${order.orderNo}&status=unpaid"))

        // A project 2 order, opened in the pin detail with orderType "investment", covers paying
        // from a detail screen.
        val pin = cattle.addOrder(user.phone, 2)
        val detail = start(MyPinBullsDetailActivity::class.java, Intent().putExtra("investmentId", pin.id).putExtra("orderType", "investment"))
        idleUntil { detail.v<View>(R.id.ll_nopay).visibility == View.VISIBLE }
        val detailPay = shownAfter<PayDialog> { detail.v<View>(R.id.tv_pay_order).performClick() }
        val detailCode = shownAfter<PayCodeDialog> { detailPay.click(R.id.tv_pay) }
        assertTrue(enterCode(detailCode, user.phone).getStringExtra("url")!!.contains("orderNo=${pin.orderNo}&status=unpaid"))
        // Neither order becomes paid through this flow. Both keep status 0 after their codes are
        // entered.
        assertEquals(0, order.status)
        assertEquals(0, pin.status)
    }

    @Test
    fun theSmsCodeStepRefusesAnEmptyOrWrongCodeAndSendsAnother() {
        val user = loginAsBuyer()
        val order = cattle.addOrder(user.phone, 2)
        val detail = start(MyPinBullsDetailActivity::class.java, Intent().putExtra("investmentId", order.id))
        idleUntil { detail.v<View>(R.id.ll_nopay).visibility == View.VISIBLE }
        val payDialog = shownAfter<PayDialog> { detail.v<View>(R.id.tv_pay_order).performClick() }
        val codeDialog = shownAfter<PayCodeDialog> { payDialog.click(R.id.tv_pay) }
        // The first tap on OK is made with the field empty, and it must be refused with a toast.
        assertEquals("请输入验证码！", toastAfter { codeDialog.click(R.id.tv_ok) })
        val right = cattle.smsCodes[user.phone]!!
        // Picks a six-digit value that always differs from the real code: "111111" when the real
        // code is "000000", and "000000" otherwise.
        codeDialog.v<EditText>(R.id.et_code).setText(if (right == "000000") "111111" else "000000")
        assertEquals("验证码错误", toastAfter { codeDialog.click(R.id.tv_ok) })
        // A wrong code leaves the dialog open, so the same dialog can be used again after the
        // resend.
        assertTrue(codeDialog.isShowing)

        val resend = codeDialog.v<TextView>(R.id.tv_send_code5)
        // The resend button is disabled while its countdown runs. Idling the main looper for 61
        // seconds runs that countdown out without real waiting.
        assertFalse(resend.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        val sent = cattle.smsCodes[user.phone]
        resend.performClick()
        // An identity comparison, so a freshly sent code counts as new even if its digits match
        // the old one.
        idleUntil { cattle.smsCodes[user.phone] !== sent }
        // The resent code, read again from the store, is accepted and opens the unpaid result
        // page.
        assertTrue(enterCode(codeDialog, user.phone).getStringExtra("url")!!.contains("orderNo=${order.orderNo}&status=unpaid"))
    }

    // Order details and red packets (issue 27)

    /** The pin detail with an order of the pin project, and the group detail with one of the group project. */
    private val details = listOf(MyPinBullsDetailActivity::class.java to 2, MyGroupBullsDetailActivity::class.java to 4)

    /**
     * Starts the detail screen through AppStart with an explicit Intent that carries only the
     * order's id as investmentId, the way a row would.
     */
    private fun open(type: Class<*>, order: Cattle.Order) =
        AppStart.start(Intent(RuntimeEnvironment.getApplication(), type).putExtra("investmentId", order.id))

    @Test
    fun cancelledPinAndGroupOrdersShowTheirDetails() {
        val user = loginAsBuyer()
        for ((type, project) in details) {
            // Status 3 is set on the order before the screen opens, so the detail loads the
            // cancelled state.
            val detail = open(type, cattle.addOrder(user.phone, project).apply { status = 3 })
            assertTrue(type.simpleName, idleUntil { answered() && detail.v<RecyclerView>(R.id.rv_list_infos).adapter != null })
        }
    }

    @Test
    fun detailsOpenedByALinkPassTheOrdersIdOn() {
        val user = loginAsBuyer()
        for ((type, project) in details) {
            val order = cattle.addOrder(user.phone, project).apply { status = 1 }
            // The jump key depends on the project: 2 opens the pin detail and 4 opens the group
            // detail. The order's id is passed in the URL fragment as investId.
            val key = if (project == 2) "myPinBullsDetail" else "myGroupBullsDetail"
            val detail = AppStart.start(startedAfter { WebJumpUtils.openJumpUrl(RuntimeEnvironment.getApplication(), "http://jump/$key#investId=${order.id}", null) })
            assertTrue(AppStart.until { answered() && AppStart.withText(detail.v(R.id.rv_list), "收益账单") != null })
            // The bill row is found by its text, and its row view is clicked rather than the text
            // itself.
            val bill = startedAfter { AppStart.rowOf(AppStart.withText(detail.v(R.id.rv_list), "收益账单")!!).performClick() }
            // The bill must receive the same id that arrived in the link's fragment.
            assertEquals(type.simpleName, order.id, bill.getIntExtra("investId", 0))
        }
    }

    @Test
    fun aGroupOrdersAgreementRowComesAfterItsDeductions() {
        val user = loginAsBuyer()
        val order = cattle.addOrder(user.phone, 4).apply { status = 1 }
        // Wraps the real handler for getOrderDetail and adds a hongbaoMoney field to its map. The
        // rest of the reply is left as the backend produced it.
        answering("investment/getOrderDetail", { request, handler -> (handler.handle(request) as Map<*, *>) + ("hongbaoMoney" to "30.0") }) {
            val detail = open(MyGroupBullsDetailActivity::class.java, order)
            lateinit var costs: BaseQuickAdapter<*, *>
            idleUntil {
                costs = detail.v<RecyclerView>(R.id.rv_list_infos).adapter as? BaseQuickAdapter<*, *> ?: return@idleUntil false
                // The test waits for exactly 10 cost rows, which the extra hongbaoMoney field is
                // expected to produce, before tapping the last one.
                answered() && costs.data.size == 10
            }
            // The child-click on the final index must open the agreement page under the backend's
            // h5/agreement path.
            val agreement = startedAfter { costs.onItemChildClickListener!!.onItemChildClick(costs, View(detail), costs.data.size - 1) }
            assertTrue(agreement.getStringExtra("url")!!.startsWith(backend.url() + "h5/agreement"))
        }
    }

    @Test
    fun anUnpaidDetailsCountdownStopsWithTheScreen() {
        val user = loginAsBuyer()
        for ((type, project) in details) {
            val detail = open(type, cattle.addOrder(user.phone, project))
            val time = detail.v<TextView>(R.id.tv_time)
            assertTrue(AppStart.until { answered() && time.text.isNotEmpty() })
            // the group detail loads again on each resume
            AppStart.controllerOf(detail).pause().resume()
            // The reload started by resume is allowed to finish first, so that no late reply
            // rewrites the text after the screen is destroyed.
            idleUntil { answered() }
            AppStart.controllerOf(detail).pause().stop().destroy()
            val left = time.text.toString()
            // After the screen is destroyed, 3000 ms of idling would change the text if the
            // countdown were still ticking. Equal text means the countdown stopped.
            AppStart.idle(3000)
            assertEquals(type.simpleName, left, time.text.toString())
        }
    }

    @Test
    fun aRecycledRedPacketRowShowsTheControlsOfItsOwnKind() {
        val user = loginAsBuyer()
        // Both packets get status 2, so they appear together on the disabled-coupon list. One is
        // of kind "1" and the other of kind "2".
        val claimable = cattle.addPacket(user.phone, "1", 20.0, 0, 0.0).apply { status = 2 }
        val adopt = cattle.addPacket(user.phone, "2", 30.0, 0, 0.0).apply { status = 2 }
        val list = start(MyDisableCouponActivity::class.java).v<RecyclerView>(R.id.rv_list)
        idleUntil { answered() && (list.adapter as? MyRedPacketAdapter)?.data?.any { it.id == adopt.id } == true }
        val rows = list.adapter as MyRedPacketAdapter
        // One view holder is created and then bound twice, first to the kind "1" packet and then
        // to the kind "2" packet, the way a recycled row is reused.
        val row = rows.createViewHolder(list, rows.getItemViewType(0))
        rows.bindViewHolder(row, rows.data.indexOfFirst { it.id == claimable.id })
        rows.bindViewHolder(row, rows.data.indexOfFirst { it.id == adopt.id })
        // After the second binding, the row must show only the controls of the kind "2" packet,
        // with nothing left over from the first binding.
        assertEquals(View.INVISIBLE, row.getView<View>(R.id.tv_take).visibility)
        assertEquals(View.VISIBLE, row.getView<View>(R.id.tv_useLimit).visibility)
    }
}
