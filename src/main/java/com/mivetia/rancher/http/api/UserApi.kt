/*
 * Retrofit declaration of the user-task list request, returning an RxJava Observable of the shared
 * BaseResponse envelope.
 */
package com.mivetia.rancher.http.api

import com.mivetia.rancher.bean.TaskData
import com.mivetia.rancher.http.BaseResponse

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Null query arguments are omitted from the URL; UserRequest obtains an implementation through
 * RetrofitUtil.
 */
interface UserApi {

    //  获取任务
    @GET("/usertask/list")
    fun getTask(
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String?,
        @Query("client") client: String?,
        @Query("dataSource") dataSource: String?,
        @Query("appName") appName: String?
    ): Observable<BaseResponse<TaskData>>
}
