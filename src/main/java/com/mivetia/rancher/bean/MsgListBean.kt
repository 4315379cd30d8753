/*
 * Serializable page of MsgBean items plus paging counters and an unread count.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

class MsgListBean(
    var pages: Int,
    var count: Int,
    var page: Int,
    var unReadCount: Int,
    var list: ArrayList<MsgBean>
) : Serializable {


}
