/*
 * Drives the address screens against the test backend: addresses are seeded straight into the
 * Accounts profile, screens are opened and clicked, and every result is checked both on screen and
 * in the stored profile. The manage lists, the pick list and the add or edit form connect through
 * started intents, taken over with openStarted, and through EventBus, where a pick posts a
 * UserAddress and a refresh event makes open lists reload. The paging helpers rely on twelve
 * seeded addresses not fitting on one page, so a second page has to be loaded.
 */
package com.mivetia.rancher.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.AddAddressActivity
import com.mivetia.rancher.activity.AddressActivity
import com.mivetia.rancher.activity.AddressManageActivity
import com.mivetia.rancher.activity.AddressManageActivity1
import com.mivetia.rancher.answered
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.idleUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AddressPickerDialog
import unnamed.RefreshActivity

/** Job 8: delivery addresses (the return bill, job 9, is reached from an order's detail: cattle/CattleTest). */
@RunWith(RobolectricTestRunner::class)
class AddressTest : AccountTest() {

    /**
     * Adds an address to the profile without going through the app; the profile keeps insertion
     * order, which the index-based asserts below depend on, and reserve 1 marks the default.
     */
    private fun address(phone: String, id: Int, detail: String, reserve: Int) =
        accounts.profile(phone).addresses.add(Accounts.Address().also {
            it.id = id; it.name = "王五"; it.phone = phone; it.pId = 110000; it.cId = 110100; it.aId = "110101"
            it.provinceName = "北京市"; it.cityName = "北京市"; it.areaName = "东城区"; it.detail = detail; it.reserve = reserve
        })

    @Test
    fun anEmptyListOpensTheFormWhichAddsAnAddressWithTheRegionPicker() {
        val user = newUser("13900000401")
        val manage = open(AddressManageActivity1::class.java).get()
        // With no addresses the screen starts the form by itself, so the wait is for that start,
        // not for a tap.
        idleUntil { shadowOf(manage).peekNextStartedActivity() != null }
        val form = openStarted(AddAddressActivity::class.java, manage)
        // The region picker needs the area list, so the form is used only after that request has
        // gone out.
        idleUntil { backend.lastRequest?.path == "user/areaList" }
        // The click is repeated inside the wait because a tap before the area data is in may open
        // no picker.
        idleUntil { form.v<View>(R.id.tv_area).performClick(); dialog() is AddressPickerDialog }
        val picker = dialog() as AddressPickerDialog
        picker.onChanged(picker.v(R.id.id_province), 0, 1) // the province wheel turned to the second row
        picker.v<View>(R.id.tv_finish).performClick()
        assertEquals("浙江省杭州市上城区", form.v<TextView>(R.id.tv_area).text.toString())
        form.v<EditText>(R.id.et_name).setText("赵六")
        form.v<EditText>(R.id.et_phone).setText("13900000498")
        form.v<EditText>(R.id.et_detail).setText("文三路1号")
        assertEquals("保存成功", toastOf { form.v<View>(R.id.bt_save).performClick() })
        // single() also proves that the save added exactly one address.
        val saved = accounts.profile(user.phone).addresses.single()
        assertEquals("330102", saved.aId)
        assertEquals("文三路1号", saved.detail)
        // The manage screen, still open below the form, shows the new address without being
        // reopened.
        idleUntil { manage.v<RecyclerView>(R.id.rv_list).count() == 1 }
    }

    @Test
    fun setTheDefaultAddressAndDeleteOne() {
        val user = newUser("13900000402")
        address(user.phone, 9001, "一号", 1)
        address(user.phone, 9002, "二号", 0)
        val manage = open(AddressManageActivity1::class.java).get()
        val rows = manage.v<RecyclerView>(R.id.rv_list)
        idleUntil { rows.count() == 2 }
        // Tapping set-default on the second row opens a confirm dialog, confirmed with its left
        // button.
        rows.row(1).v<View>(R.id.ll_update_default_addre).performClick()
        assertEquals("设置成功", toastOf { dialog().v<View>(R.id.left).performClick() })
        // The default moved from the first address to the second, and the order of the addresses
        // did not change.
        assertEquals(listOf(0, 1), accounts.profile(user.phone).addresses.map { it.reserve })

        // Deleting row 0, the former default, is confirmed with the dialog's right button, unlike
        // set-default.
        rows.row(0).v<View>(R.id.iv_delete_addre).performClick()
        assertEquals("删除成功", toastOf { dialog().v<View>(R.id.right).performClick() })
        assertEquals(listOf(9002), accounts.profile(user.phone).addresses.map { it.id })
    }

    /**
     * Records the UserAddress the pick list posts; it is registered before the screen opens so the
     * post cannot be missed.
     */
    class Picked {
        var address: UserAddress? = null
        @Subscribe
        fun on(address: UserAddress) { this.address = address }
    }

    @Test
    fun chooseTheAddressForAnOrderAndEditOne() {
        val user = newUser("13900000403")
        address(user.phone, 9101, "一号", 1)
        address(user.phone, 9102, "二号", 0)
        val picked = Picked().also { EventBus.getDefault().register(it) }
        // The id extra names the address currently chosen for the order.
        val choose = open(AddressActivity::class.java, Intent().putExtra("id", "9101")).get()
        val rows = choose.v<RecyclerView>(R.id.rv_list)
        idleUntil { rows.count() == 2 }
        rows.row(1).v<View>(R.id.iv_update_addre).performClick()
        val form = openStarted(AddAddressActivity::class.java, choose)
        // The form opens filled in with the tapped address.
        assertEquals("二号", form.v<EditText>(R.id.et_detail).text.toString())
        form.v<EditText>(R.id.et_detail).setText("二号楼")
        assertEquals("保存成功", toastOf { form.v<View>(R.id.bt_save).performClick() })
        // The edit changed the existing entry at index 1 in place instead of adding another.
        assertEquals("二号楼", accounts.profile(user.phone).addresses[1].detail)

        // Tapping the row itself picks it: the screen posts the address and finishes.
        rows.row(1).performClick()
        // Unregistered before the asserts, so a failing assert does not leave the subscriber on
        // the default bus for later tests.
        EventBus.getDefault().unregister(picked)
        assertEquals(9102, picked.address!!.id)
        assertTrue(choose.isFinishing)
    }

    /**
     * Reads the adapter's backing data, which holds every loaded address, including rows not yet
     * laid out.
     */
    private fun RecyclerView.addresses() = (adapter as BaseQuickAdapter<*, *>).data.map { it as UserAddress }

    /** Scrolls a list of 12 addresses to its end, which loads the second page. */
    private fun RecyclerView.secondPage() {
        // Position 9 is the tenth loaded row; scrolling there reaches the list's end, which asks
        // for the next page.
        idleUntil { addresses().size >= 10 }
        scrollToPosition(9)
        // check makes a page that never arrives fail here rather than in a later, less clear
        // assert.
        check(idleUntil { addresses().size == 12 })
    }

    /** The ids shown, each once and in the server's order (a page may have been loaded since). */
    private fun RecyclerView.shownOnce() = addresses().map { it.id }.also { assertEquals((9201..9200 + it.size).toList(), it) }

    @Test
    fun aReloadAfterTheSecondPageStartsAgainFromTheFirst() {
        val user = newUser("13900000404")
        (1..12).forEach { address(user.phone, 9200 + it, "${it}号", if (it == 1) 1 else 0) }
        // the pick list and the older managing list reload on the event a saved address posts
        val pick = open(AddressActivity::class.java, Intent().putExtra("id", "9201")).get().v<RecyclerView>(R.id.rv_list)
        // Both lists are paged before the refresh, so the reload has to start again from a list
        // that already holds two pages.
        val older = open(AddressManageActivity::class.java).get().v<RecyclerView>(R.id.rv_list)
        pick.secondPage()
        older.secondPage()
        // Posting the refresh tag directly causes the reload that a saved address would.
        EventBus.getDefault().post(RefreshActivity.eventTags.refreshTag())
        idleUntil { answered() }
        // shownOnce fails if the reload appended rows to the old ones instead of starting again
        // from the first page.
        pick.shownOnce()
        older.shownOnce()
        // This screen reloads by itself after a default is set, so it is checked the same way
        // after paging.
        val rows = open(AddressManageActivity1::class.java).get().v<RecyclerView>(R.id.rv_list)
        rows.secondPage()
        rows.row(1).v<View>(R.id.ll_update_default_addre).performClick()
        assertEquals("设置成功", toastOf { dialog().v<View>(R.id.left).performClick() })
        idleUntil { answered() }
        rows.shownOnce()
        // After the reload only the second address is the default.
        assertEquals(listOf(9202), rows.addresses().filter { it.reserve == 1 }.map { it.id })
    }

    @Test
    fun backFromAnEmptyPickListClosesIt() {
        newUser("13900000405")
        val choose = open(AddressActivity::class.java, Intent().putExtra("id", "9301")).get()
        idleUntil { shadowOf(choose).peekNextStartedActivity() != null } // the empty list opens the form
        // Back is tapped after the form was started over the pick list, and the pick list must
        // still finish.
        choose.v<View>(R.id.back).performClick()
        assertTrue(choose.isFinishing)
    }
}
