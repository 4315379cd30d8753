/*
 * Shows one tab per HomeCowType in the HomeCow's list, with a HomeGroupFragment for the chosen
 * type below the tab row. initView restores the last chosen tab from the saved bulls_type and
 * shows its content. It then builds the tabs and wires their clicks. Each click updates
 * selectedIndex, saves the tab's bulls_type, restyles the row and swaps the content. selectedIndex
 * is the state these share: it is both a tab position and an index into the HomeCow's list.
 */
package com.mivetia.rancher.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.HomeCow
import com.mivetia.rancher.bean.HomeCowType
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.WebJumpUtils
import unnamed.BaseFragment

/**
 * The cow data is kept in the fragment's arguments, so a page the system recreates has it too.
 */
class HomeCowFragment() : BaseFragment(), View.OnClickListener {

  /**
   * Arguments set here are read back by the cow getter, so a new page must be made with this
   * constructor rather than the no-argument one; requireArguments throws when no arguments were
   * set.
   */
  constructor(cow: HomeCow) : this() {
    arguments = Bundle().apply { putSerializable("cow", cow) }
  }

  /**
   * Reads and casts the bundle entry on every access instead of caching it.
   */
  val cow: HomeCow get() = requireArguments().getSerializable("cow") as HomeCow

  /**
   * Position of the highlighted tab, and also the index into cow.list of the shown content.
   */
  private var selectedIndex = 0

  private var tabViews: ArrayList<View> = arrayListOf()
  private var cowTypes: ArrayList<HomeCowType> = arrayListOf()

  /**
   * Only stores the index; it neither restyles nor swaps content, and initView overwrites it
   * whenever the list is non-empty.
   */
  fun setSelectedIndex(index: Int) {
    this.selectedIndex = index
  }

  override fun initView() {
    super.initView()
    val lists: ArrayList<HomeCowType>? = cow.list
    // A null or empty list leaves the page with no tabs and no content.
    if (null != lists) {
      if (lists.size > 0) {
        requireView().findViewById<LinearLayout>(R.id.ll_no_eperience).visibility = View.VISIBLE
        this.cowTypes = lists
        // Restore the last chosen bulls type; fall back to the first tab when none matches
        var matched = false
        // -100 is the default when nothing is saved. Example: saved 5 with types [3, 5, 7] matches
        // index 1. Saved -100 matches none, so the last iteration resets selectedIndex to 0. When
        // several types match, the last match wins.
        var bullsType = SpUtil.getInstance().getIntWithDefault(SpUtil.keyHomeCowTabRecord, -100)
        for ((index, type) in lists.withIndex()) {
          if (null != type.bulls_type && bullsType == type.bulls_type) {
            this.selectedIndex = index
            matched = true
          } else if (!matched && index == lists.size - 1) {
            this.selectedIndex = 0
            bullsType = lists[0].bulls_type!!
          }
        }

        // Content is shown before the tabs exist, using the index restored above.
        showCowFragment(cow)

        // A single type gets no tab row.
        requireView().findViewById<LinearLayout>(R.id.home_cow_rg).visibility = if (cowTypes.size > 1) View.VISIBLE else View.GONE
        for (cowtype in cowTypes) {
          val textView = TextView(activity)
          // The tab's view id is its bulls_type, which is what a click saves and what the restore
          // loop above matches.
          textView.id = cowtype.bulls_type!!
          textView.setSingleLine()
          textView.gravity = Gravity.CENTER
          textView.text = cowtype.title
          textView.textSize = WebJumpUtils.spToPx(activity!!, 6F).toFloat()
          requireView().findViewById<LinearLayout>(R.id.home_cow_rg).addView(textView)
          // Runs after each add, restyling every tab added so far.
          styleTabs(requireView().findViewById<LinearLayout>(R.id.home_cow_rg))
        }
        // The range includes childCount, where getChildAt returns null, so the safe call skips it.
        // A tab's position is used as an index into cow.list, so the row's children must be
        // exactly these tabs in list order.
        for (childIndex in 0..requireView().findViewById<LinearLayout>(R.id.home_cow_rg).childCount) {
          requireView().findViewById<LinearLayout>(R.id.home_cow_rg).getChildAt(childIndex)?.setOnClickListener {
            this.selectedIndex = childIndex
            // Saving the id lets the next initView reselect this type.
            SpUtil.getInstance().putInt(SpUtil.keyHomeCowTabRecord, requireView().findViewById<LinearLayout>(R.id.home_cow_rg).getChildAt(childIndex).id)
            styleTabs(requireView().findViewById<LinearLayout>(R.id.home_cow_rg))
            showCowFragment(cow)
          }
        }
        // An empty listener makes the row itself clickable, so taps that land between tabs are
        // consumed by the row.
        requireView().findViewById<LinearLayout>(R.id.home_cow_rg).setOnClickListener { }
      }
    }
  }

  private fun styleTabs(rg: LinearLayout) {
    // Same inclusive range as in initView; the null check skips the extra index. Every child is
    // cast to TextView.
    for (i in 0..requireView().findViewById<LinearLayout>(R.id.home_cow_rg).childCount) {
      val radioButton = rg.getChildAt(i)
      if (radioButton != null) {
        if (selectedIndex == i) {
          var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
          params.weight = 0.9f
          radioButton.layoutParams = params
          val tv = radioButton as TextView
          tv.typeface = Typeface.DEFAULT_BOLD
          // 0 is checked first, so when there is only one tab it gets the left background.
          when (selectedIndex) {
            0 -> {
              radioButton.setBackgroundResource(R.mipmap.home_cow_tab_left)
            }
            rg.childCount - 1 -> {
              radioButton.setBackgroundResource(R.mipmap.home_cow_tab_right)
            }
            else -> {
              radioButton.setBackgroundResource(R.mipmap.home_cow_tab_center)
            }
          }
          tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.mipmap.home_cow_tab_cursor)
          tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity!!, R.color.app_color))
        } else {
          // Unselected tabs get the larger weight, no background, no cursor and grey text.
          var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
          params.weight = 1.05f
          radioButton.layoutParams = params
          val tv = radioButton as TextView
          tv.typeface = Typeface.DEFAULT
          tv.gravity = Gravity.CENTER
          tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
          radioButton.setBackgroundResource(0)
          tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity!!, R.color.c666666))
          tv.typeface = Typeface.DEFAULT
        }
      }
    }
  }

  private fun showCowFragment(cow: HomeCow) {
    val transaction = childFragmentManager.beginTransaction()
    var container = requireView().findViewById<LinearLayout>(R.id.ll_cow_content)
    // Put the first content fragment in the empty container, swap it out afterwards
    if (container.childCount == 0) {
      // The selected type's data must be non-null.
      transaction.add(R.id.ll_cow_content, HomeGroupFragment(cow.list!![selectedIndex].topPicture, cow.list!![selectedIndex].bulls_type, cow.list!![selectedIndex].data!!))
    } else {
      transaction.replace(R.id.ll_cow_content, HomeGroupFragment(cow.list!![selectedIndex].topPicture, cow.list!![selectedIndex].bulls_type, cow.list!![selectedIndex].data!!))
    }
    transaction.commit()

  }

  override fun onClick(v: View) {

  }

  override fun onHiddenChanged(visible: Boolean) {
    super.onHiddenChanged(visible)
  }

  fun setTabViews(tabs: List<View>) {
    // The list must be an ArrayList instance, otherwise the cast throws.
    this.tabViews = tabs as ArrayList<View>
  }

  fun selectTab(tab: Int) {
    // Changes only the highlight; the content and the saved type stay as they were.
    selectedIndex = tab
    styleTabs(requireView().findViewById<LinearLayout>(R.id.home_cow_rg))
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_home_cow
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
