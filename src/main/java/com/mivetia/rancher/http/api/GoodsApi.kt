/*
 * Declares the goods, coupon, order and freight HTTP endpoints as a Retrofit interface whose calls
 * return RxJava Observables, each wrapping the reply in BaseResponse. Most calls carry app
 * version, token and client, sometimes data source and app name, as query parameters that
 * GoodsRequest fills from AppInfo and SpUtil. Order submission, freight and one price overload
 * send a request model as the body instead. Nothing is sent until the returned Observable is
 * subscribed.
 */
package com.mivetia.rancher.http.api

import com.mivetia.rancher.bean.BfCommonCouponModel
import com.mivetia.rancher.bean.BfFullOrderModel
import com.mivetia.rancher.bean.BfGoodsCoupon
import com.mivetia.rancher.bean.BfRecommendList
import com.mivetia.rancher.bean.ChangeAddressRequestModel
import com.mivetia.rancher.bean.ChangeAddressResponseModel
import com.mivetia.rancher.bean.GoodsWithType
import com.mivetia.rancher.bean.ImmediateUseGoodsList
import com.mivetia.rancher.bean.OrderRequestModel
import com.mivetia.rancher.bean.PreferentialPriceModel
import com.mivetia.rancher.bean.PreferentialPriceRequestModel
import com.mivetia.rancher.bean.SubmitBean
import com.mivetia.rancher.http.BaseResponse

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.POST

interface GoodsApi {

    /**
     * Pages goods by page and an optional category. Unlike most methods here, token, client,
     * dataSource and appName are non-null Kotlin Strings, so callers cannot pass null for them.
     */
    @GET("/goods/list")
    fun list(
        @Query("page") page: Int,
        @Query("categoryId") categoryId: String?,
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String,
        @Query("client") client: String,
        @Query("dataSource") dataSource: String,
        @Query("appName") appName: String
    ): Observable<BaseResponse<GoodsWithType>>

    //    获取推荐商品
    @GET("/goods/listRecommendGoodsByPage")
    fun listRecommendGoodsByPage(
        @Query("page") page: Int,
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String?,
        @Query("client") client: String?,
        @Query("dataSource") dataSource: String?,
        @Query("appName") appName: String?
    ): Observable<BaseResponse<BfRecommendList?>>


    //  单个优惠券信息详情
    @GET("/goodsCoupon/getGoodsCouponPopout")
    fun getGoodsCouponPopout(
        @Query("goodsId") goodsId: String?,
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String,
        @Query("client") client: String?
    ): Observable<BaseResponse<List<BfCommonCouponModel>?>>
    //  领取优惠券
    @POST("/goodsCoupon/receiveCoupon")
    fun receiveCoupon(
        @Query("couponId") couponId: Int?,
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String,
        @Query("client") client: String?,
        @Query("dataSource") dataSource: String,
        @Query("appName") appName: String
    ): Observable<BaseResponse<Any?>?>


    //    推荐用户获取爱心商品
    @GET("/goods/listGoodsForLoveByPage")
    fun listGoodsForLoveByPage(
        @Query("page") page: Int,
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String?,
        @Query("client") client: String?,
        @Query("dataSource") dataSource: String?,
        @Query("appName") appName: String?
    ): Observable<BaseResponse<BfRecommendList>>

    //    添加订单
    @POST("/goods/toAddOrderNew")
    fun addBfOrder(
        @Query("appVersion") appVersion: String?, @Query("token") token: String,
        @Query("client") client: String, @Query("goodsIds") goodsIds: String?,
        @Query("counts") counts: String?, @Query("subsidyId") subsidyId: Int?,
        @Query("activityId") activityId: Int?
    ): Observable<BaseResponse<BfFullOrderModel>>


    //      查看商品可用优惠券
    @POST("/goodsCoupon/getGoodsAvailableCoupons")
    fun getGoodsAvailableCoupons(
        @Query("appVersion") appVersion: String?, @Query("token") token: String,
        @Query("client") client: String, @Query("couponId") couponId: Int?,
        @Query("goodsId") goodsId: Int?,
        @Query("goodsPrice") goodsPrice: Double?, @Query("excludeId") excludeId: String?
    ): Observable<BaseResponse<List<BfGoodsCoupon>>>

    //      查看商品拼单优惠
    @POST("/goods/getPreferentialPrice")
    fun getPreferentialPrice(
        @Query("appVersion") appVersion: String?, @Query("token") token: String,
        @Query("orderAmountTotal") orderAmountTotal: Double?, @Query("subsidyAmount") subsidyAmount: Double?,
        @Query("couponIds") couponIds: String?
    ): Observable<BaseResponse<PreferentialPriceModel>>

    /**
     * Overload of the same path that serializes a PreferentialPriceRequestModel as the request
     * body instead of sending amounts and coupon ids in the query string. Kotlin selects it
     * whenever a single argument is passed, as in GoodsRequest's model-based getPreferentialPrice.
     */
    @POST("/goods/getPreferentialPrice")
    fun getPreferentialPrice(
        @Body request: PreferentialPriceRequestModel?
    ): Observable<BaseResponse<PreferentialPriceModel>>


    //   提交订单
    @POST("/goods/newSubmitOrder")
    fun submitOrder(
        @Body request: OrderRequestModel
    ): Observable<BaseResponse<SubmitBean?>?>

    //  获取可立即使用商品列表
    @POST("/goodsCoupon/immediateUse")
    fun getImmediateUseGoodsList(
        @Query("appVersion") appVersion: String?,
        @Query("token") token: String?,
        @Query("client") client: String?, @Query("page") page: Int,
        @Query("couponId") couponId: String?
    ): Observable<BaseResponse<ImmediateUseGoodsList>>


    //  获取商品邮费
    @POST("/goods/getGoodsOrderFreight")
    fun getGoodsOrderFreight(
        @Body request: ChangeAddressRequestModel?
    ): Observable<BaseResponse<ChangeAddressResponseModel?>?>

}
