/*
 * Tells whether the calling process is the app's main process. It finds its own pid in the
 * running-process list and compares that entry's name with the application's processName.
 */
package com.mivetia.rancher.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * @Description: Process检查工具类,用于检查是否为主进程
 */
class ProcessChecker {
    companion object {
        fun isMainProcess(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcessName = context.applicationInfo.processName
            val myPid = Process.myPid()
            // Returns false when no entry matches, for example in a process named package:remote,
            // whose name differs from the main process name.
            processInfos.forEach {
                if (it.pid == myPid && mainProcessName == it.processName) {
                    return true
                }
            }
            return false
        }
    }

}
