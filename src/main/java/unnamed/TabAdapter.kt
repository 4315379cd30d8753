/*
 * Supplies TabGroupView with one freshly inflated view per TabBean, in list order. Each view is
 * inflated without attaching it to parent, which leaves adding it to TabGroupView.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.TabBean
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.widget.TabGroupView

/**
 * The bottom tabs of the home screen: each tab shows its title and its unselected icon;
 * TabGroupView.selectTab highlights the chosen one.
 */
class TabAdapter(private val activity: Activity, private val tabs: ArrayList<TabBean>) : TabGroupView.TabAdapter {
    override fun getCount(): Int = tabs.size

    override fun getView(position: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_tab_defalut1, parent, false)
        // textId is used directly as the tab text, and unIconId goes to ImageLoader, so the icon
        // set here is always the unselected one.
        view.findViewById<TextView>(R.id.bottom_tab_text).text = tabs[position].textId
        ImageLoader.loadImage(activity, view.findViewById<ImageView>(R.id.bottom_tab_icon), tabs[position].unIconId)
        return view
    }
}
