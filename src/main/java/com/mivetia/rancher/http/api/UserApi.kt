package com.mivetia.rancher.http.api

import com.mivetia.rancher.bean.TaskData
import com.mivetia.rancher.http.BaseResponse

import io.reactivex.rxjava3.core.Observable

import unnamed.Get
import unnamed.Param

/**
 * Every parameter is nullable, so a missing stored value does not stop the call from compiling.
 */
interface UserApi {

    //  获取任务
    @Get("/usertask/list")
    fun getTask(
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String?,
        @Param("client") client: String?,
        @Param("dataSource") dataSource: String?,
        @Param("appName") appName: String?
    ): Observable<BaseResponse<TaskData>>
}
