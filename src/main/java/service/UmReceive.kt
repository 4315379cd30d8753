/*
 * Declares a broadcast receiver whose onReceive ignores its context and intent, so any broadcast
 * delivered to it has no effect.
 */
package service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The receiver UmengUtils registers with the push set-up; the push messages themselves reach the
 * app through UmengUtils' click handler, so a broadcast here has nothing more to do.
 */
class UmReceive : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
