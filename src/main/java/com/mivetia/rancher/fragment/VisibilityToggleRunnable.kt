/*
 * When run, hides the view if it is the fragment's experienceAnchor and shows it otherwise, then
 * sets its click to hide each view from getVisibleViews.
 */
package com.mivetia.rancher.fragment

import android.view.View

internal class VisibilityToggleRunnable(private val view: View, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        if(fragment.experienceAnchor != null && view==fragment.experienceAnchor){
            view.visibility= View.GONE
        }else{
            view.visibility=View.VISIBLE
        }
        view.setOnClickListener {
            fragment.getVisibleViews().forEach {
                it.visibility=View.GONE
            }
        }
    }
}
