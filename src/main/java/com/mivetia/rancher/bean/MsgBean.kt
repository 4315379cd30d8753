/*
 * Serializable message record with title, content, status, id and three string timestamps.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class MsgBean(
    var create_time: String,
    var read_time: String,
    var receive_time: String,
    var title: String,
    var content: String,
    var status: Int,
    var id: Int
) : Serializable
