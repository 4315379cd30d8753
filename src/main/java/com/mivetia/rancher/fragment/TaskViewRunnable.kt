/*
 * Sets up one HomeFragment view when run. The tv_task view is hidden, and its click uses taskData
 * to choose between a gift popup and a route. Any other view is shown, and its click hides the
 * visible views.
 */
package com.mivetia.rancher.fragment

import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R

internal class TaskViewRunnable(private val view: View,private val fragment: HomeFragment) : Runnable {
    override fun run() {
        view.visibility=View.VISIBLE
        // The view is matched by id, and requireView throws if the fragment has no view when this
        // runs.
        if (view.id==fragment.requireView().findViewById<TextView>(R.id.tv_task).id){
            view.visibility= View.GONE
            view.setOnClickListener{
                if (fragment.taskData!=null){
                    if (fragment.taskData!!.enableGet!!){
                        // A userMissionId of exactly 0 ends the click with no action.
                        if (fragment.taskData!!.userMissionId!=null&& fragment.taskData!!.userMissionId == 0) return@setOnClickListener
                        fragment.showGiftPopup(fragment.pendingUrl!!)
                    }else{
                        fragment.routeFrom(fragment.pageKey)
                    }
                }
            }
        }else{
            view.visibility=View.VISIBLE
            view.setOnClickListener{
                //隐藏可见View
                fragment.hideVisibleViews()
            }
        }
    }
}
