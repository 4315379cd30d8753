/*
 * Covers binding a bank card and the message centre through the screens, reading SMS codes, stored
 * cards and message states from the Accounts state the test backend keeps. bindTypedCard fills
 * every field, takes the code the backend issued for the phone, taps bind and waits for the bind
 * screen to finish; the card list and MyBankActivity's pick mode are checked afterwards. The
 * message test pages a list of twelve, opens one, reloads on resume and deletes, checking the
 * stored status at each step. The last two tests cover a user with a name but no ID number, and a
 * bind screen whose auth info request failed.
 */
package com.mivetia.rancher.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.BindCardActivity
import com.mivetia.rancher.activity.MessageDetailActivity
import com.mivetia.rancher.activity.MessegeCentralActivity
import com.mivetia.rancher.activity.MyBankActivity
import com.mivetia.rancher.adapter.MessageAdapter
import com.mivetia.rancher.answered
import com.mivetia.rancher.answering
import com.mivetia.rancher.idleUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 6-7: bank cards and messages. */
@RunWith(RobolectricTestRunner::class)
class BankAndMessageTest : AccountTest() {

    /** Types the name, ID number, card and phone, sends the SMS code, enters it and binds. */
    private fun BindCardActivity.bindTypedCard(card: String, tel: String) {
        v<EditText>(R.id.et_name).setText("李四")
        v<EditText>(R.id.et_card_id).setText("110101199001011234")
        v<EditText>(R.id.tv_bind_card).setText(card)
        v<EditText>(R.id.tv_bind_tel).setText(tel)
        v<View>(R.id.tv_send_code).performClick()
        // The code is issued on the server by the send tap, so the field can only be filled once
        // it appears in smsCodes.
        idleUntil { accounts.smsCodes[tel] != null }
        v<EditText>(R.id.et_res_code).setText(accounts.smsCodes[tel])
        v<View>(R.id.bt_bind_card).performClick()
        // A finishing screen marks a completed bind.
        idleUntil { isFinishing }
    }

    @Test
    fun bindACardWithAnSmsCodeThenTheListReloadsAndPicksIt() {
        val user = newUser("13900000301")
        val bank = open(MyBankActivity::class.java).get()
        // Waiting for the tip text lets the first load finish before the add tap.
        idleUntil { bank.v<TextView>(R.id.tv_tip).text.isNotEmpty() }
        bank.v<View>(R.id.tv_right).performClick()
        val bind = openStarted(BindCardActivity::class.java, bank)
        // Typing waits until the name row is visible, which the screen decides after loading.
        idleUntil { bind.v<View>(R.id.et_name).visibility == View.VISIBLE }
        bind.bindTypedCard("6222020200112233", "13900000399")
        assertEquals("6222020200112233", accounts.profile(user.phone).cards.single().cardNo)
        // The card screen, still open below, reloads its list after the bind.
        idleUntil { bank.v<RecyclerView>(R.id.rv_list).count() == 1 }

        // The tag extra opens the list in pick mode, where tapping a card finishes the screen.
        val pick = open(MyBankActivity::class.java, Intent().putExtra("tag", true)).get()
        val cards = pick.v<RecyclerView>(R.id.rv_list)
        idleUntil { cards.count() == 1 }
        cards.row(0).performClick()
        assertTrue(pick.isFinishing)
    }

    @Test
    fun readOpenAndDeleteMessages() {
        val user = newUser("13900000302")
        // Twelve messages do not fit in the first page, so the list has to load a second.
        repeat(12) { accounts.addMessage(user.phone, "消息$it", "内容$it") }
        val controller = open(MessegeCentralActivity::class.java)
        val list = controller.get()
        val rows = list.v<RecyclerView>(R.id.rv_list)
        val adapter = rows.adapter as MessageAdapter
        idleUntil { adapter.data.size >= 10 }
        // Scrolling to the last loaded row asks for the next page.
        rows.scrollToPosition(adapter.data.size - 1)
        idleUntil { adapter.data.size == 12 }

        // Kept to compare the detail screen's text and the stored status against.
        val newest = adapter.data[0]
        rows.row(0).v<View>(R.id.rl_root).performClick()
        val detail = openStarted(MessageDetailActivity::class.java, list)
        assertEquals(newest.content, detail.v<TextView>(R.id.tv_content).text.toString())
        // Opening the detail sets the message's stored status to 1.
        idleUntil { accounts.profile(user.phone).messages.first { it.id == newest.id }.status == 1 }

        // Back on the list it reloads; no page is shown twice.
        controller.pause().resume()
        // Waits for the reload to bring in the first message with its new status.
        idleUntil { adapter.data.isNotEmpty() && adapter.data[0].status == 1 }
        // Duplicate ids would mean a reloaded page was appended to the rows already shown.
        assertEquals(adapter.data.size, adapter.data.map { it.id }.distinct().size)

        rows.row(0).v<View>(R.id.tv_delete).performClick()
        assertEquals("成功删除", toastOf { dialog().v<View>(R.id.right).performClick() })
        // Delete keeps the record on the server and sets its status to 2; first would throw if it
        // had been removed.
        assertEquals(2, accounts.profile(user.phone).messages.first { it.id == newest.id }.status)
        // The deleted row is also gone from the adapter without a reload.
        assertFalse(adapter.data.any { it.id == newest.id })
    }

    /**
     * Collects every String posted on the default bus while registered.
     */
    class Posted {
        val events = ArrayList<String>()
        @Subscribe
        fun on(event: String) { events.add(event) }
    }

    @Test
    fun aUserNamedWithoutAnIdNumberTypesBothAndTheBindTellsTheOrder() {
        val user = newUser("13900000303")
        accounts.profile(user.phone).trueName = "李四" // a real name on record without its ID number
        val posted = Posted().also { EventBus.getDefault().register(it) }
        val bind = open(BindCardActivity::class.java).get() // no extras, as the order's pay dialog opens it
        // The ID number field has to appear, since none is on record; assertTrue uses idleUntil's
        // result.
        assertTrue(idleUntil { bind.v<View>(R.id.et_card_id).visibility == View.VISIBLE })
        bind.bindTypedCard("6222020200445566", "13900000398")
        EventBus.getDefault().unregister(posted)
        assertEquals("6222020200445566", accounts.profile(user.phone).cards.single().cardNo)
        // The bind posted BindCardActivity's own key as a String event.
        assertTrue(BindCardActivity.getBindCowKey() in posted.events)
    }

    @Test
    fun tapsAfterTheAuthInfoFailedSendNothing() {
        newUser("13900000304")
        // Every getAuthInfo request fails while this block runs.
        answering("user/getAuthInfo", { _, _ -> throw Backend.error("服务繁忙") }) {
            val bind = open(BindCardActivity::class.java).get()
            idleUntil { answered() }
            bind.v<EditText>(R.id.tv_bind_card).setText("6222020200778899")
            bind.v<EditText>(R.id.tv_bind_tel).setText("13900000397")
            bind.v<EditText>(R.id.et_res_code).setText("123456")
            // Both taps come after the failed load, with every field filled.
            bind.v<View>(R.id.tv_send_code).performClick()
            bind.v<View>(R.id.bt_bind_card).performClick()
            idleUntil { answered() }
        }
        // No SMS code was issued for the typed phone, so the send tap reached no server.
        assertNull(accounts.smsCodes["13900000397"])
    }
}
