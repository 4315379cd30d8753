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

import unnamed.BodyParam
import unnamed.Get
import unnamed.Param
import unnamed.Post

/**
 * Each function declares one endpoint. The nullability of every parameter is part of its contract:
 * GoodsRequest passes stored values straight in, and a non-null parameter rejects null at compile
 * time.
 */
interface GoodsApi {

    /**
     * Here token, client, dataSource and appName are non-null, while listRecommendGoodsByPage
     * accepts null for all of them. Only categoryId and appVersion may be null, and page is sent
     * as an Int with no bound.
     */
    @Get("/goods/list")
    fun list(
        @Param("page") page: Int,
        @Param("categoryId") categoryId: String?,
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String,
        @Param("client") client: String,
        @Param("dataSource") dataSource: String,
        @Param("appName") appName: String
    ): Observable<BaseResponse<GoodsWithType>>

    //    获取推荐商品
    @Get("/goods/listRecommendGoodsByPage")
    fun listRecommendGoodsByPage(
        @Param("page") page: Int,
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String?,
        @Param("client") client: String?,
        @Param("dataSource") dataSource: String?,
        @Param("appName") appName: String?
    ): Observable<BaseResponse<BfRecommendList?>>


    //  单个优惠券信息详情
    @Get("/goodsCoupon/getGoodsCouponPopout")
    fun getGoodsCouponPopout(
        @Param("goodsId") goodsId: String?,
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String,
        @Param("client") client: String?
    ): Observable<BaseResponse<List<BfCommonCouponModel>?>>
    //  领取优惠券
    @Post("/goodsCoupon/receiveCoupon")
    fun receiveCoupon(
        @Param("couponId") couponId: Int?,
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String,
        @Param("client") client: String?,
        @Param("dataSource") dataSource: String,
        @Param("appName") appName: String
    ): Observable<BaseResponse<Any?>?>


    //    推荐用户获取爱心商品
    @Get("/goods/listGoodsForLoveByPage")
    fun listGoodsForLoveByPage(
        @Param("page") page: Int,
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String?,
        @Param("client") client: String?,
        @Param("dataSource") dataSource: String?,
        @Param("appName") appName: String?
    ): Observable<BaseResponse<BfRecommendList>>

    //    添加订单
    @Post("/goods/toAddOrderNew")
    fun addBfOrder(
        @Param("appVersion") appVersion: String?, @Param("token") token: String,
        @Param("client") client: String, @Param("goodsIds") goodsIds: String?,
        @Param("counts") counts: String?, @Param("subsidyId") subsidyId: Int?,
        @Param("activityId") activityId: Int?
    ): Observable<BaseResponse<BfFullOrderModel>>


    //      查看商品可用优惠券
    @Post("/goodsCoupon/getGoodsAvailableCoupons")
    fun getGoodsAvailableCoupons(
        @Param("appVersion") appVersion: String?, @Param("token") token: String,
        @Param("client") client: String, @Param("couponId") couponId: Int?,
        @Param("goodsId") goodsId: Int?,
        @Param("goodsPrice") goodsPrice: Double?, @Param("excludeId") excludeId: String?
    ): Observable<BaseResponse<List<BfGoodsCoupon>>>

    //      查看商品拼单优惠
    @Post("/goods/getPreferentialPrice")
    fun getPreferentialPrice(
        @Param("appVersion") appVersion: String?, @Param("token") token: String,
        @Param("orderAmountTotal") orderAmountTotal: Double?, @Param("subsidyAmount") subsidyAmount: Double?,
        @Param("couponIds") couponIds: String?
    ): Observable<BaseResponse<PreferentialPriceModel>>

    /**
     * Shares its path with the parameter-based overload above but sends one request body instead
     * of separate fields, and accepts null. The two differ by arity, so a one-argument call always
     * resolves here.
     */
    @Post("/goods/getPreferentialPrice")
    fun getPreferentialPrice(
        @BodyParam request: PreferentialPriceRequestModel?
    ): Observable<BaseResponse<PreferentialPriceModel>>


    //   提交订单
    @Post("/goods/newSubmitOrder")
    fun submitOrder(
        @BodyParam request: OrderRequestModel
    ): Observable<BaseResponse<SubmitBean?>?>

    //  获取可立即使用商品列表
    @Post("/goodsCoupon/immediateUse")
    fun getImmediateUseGoodsList(
        @Param("appVersion") appVersion: String?,
        @Param("token") token: String?,
        @Param("client") client: String?, @Param("page") page: Int,
        @Param("couponId") couponId: String?
    ): Observable<BaseResponse<ImmediateUseGoodsList>>


    //  获取商品邮费
    @Post("/goods/getGoodsOrderFreight")
    fun getGoodsOrderFreight(
        @BodyParam request: ChangeAddressRequestModel?
    ): Observable<BaseResponse<ChangeAddressResponseModel?>?>

}
