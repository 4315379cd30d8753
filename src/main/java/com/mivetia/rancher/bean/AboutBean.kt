/*
 * Serializable holder for the telephone and time labels and their values, plus a list of icon
 * beans.
 */
package com.mivetia.rancher.bean

import com.mivetia.rancher.bean.PageData.Bean
import java.io.Serializable

data class AboutBean(
        var lable_tel_value: String,
        var lable_tel: String,

        var lable_time: String,
        var lable_time_value: String,

        var icons: ArrayList<Bean>
) : Serializable
