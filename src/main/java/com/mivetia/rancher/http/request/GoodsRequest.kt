/*
 * Wraps GoodsApi calls for screens. Each method gets the API from RetrofitUtil and fills the
 * shared parameters: app version from AppInfo, token, data source and app name from SpUtil, and
 * the literal client "Android". It then hands the Observable and a Context, RxFragment or
 * RxDialogFragment host to RxHelper.operate and subscribes the caller's BaseObserver. A null host
 * means no request is built and the observer receives nothing.
 */
package com.mivetia.rancher.http.request

import android.content.Context

import com.mivetia.rancher.bean.BfCommonCouponModel
import com.mivetia.rancher.bean.BfFullOrderModel
import com.mivetia.rancher.bean.BfGoodsCoupon
import com.mivetia.rancher.bean.ChangeAddressRequestModel
import com.mivetia.rancher.bean.ChangeAddressResponseModel
import com.mivetia.rancher.bean.GoodsWithType
import com.mivetia.rancher.bean.ImmediateUseGoodsList
import com.mivetia.rancher.bean.OrderRequestModel
import com.mivetia.rancher.bean.PreferentialPriceModel
import com.mivetia.rancher.bean.PreferentialPriceRequestModel
import com.mivetia.rancher.bean.SubmitBean
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.RetrofitUtil
import com.mivetia.rancher.http.RxHelper
import com.mivetia.rancher.http.api.GoodsApi
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.SpUtil

import com.trello.rxlifecycle4.components.support.RxDialogFragment
import com.trello.rxlifecycle4.components.support.RxFragment

/**
 * Holds no state of its own, and SpUtil values are read on every call, so a changed token applies
 * to the next request.
 */
object GoodsRequest {
    /**
     * Custom getter with no backing field, so RetrofitUtil.create runs on every access, once per
     * request method call.
     */
    val goodsAPi: GoodsApi
        get() = RetrofitUtil.create(
            GoodsApi::class.java
        )

    /**
     * Loads one page of goods for a Context host and forwards the optional categoryId unchanged.
     */
    fun list(
        context: Context?,
        page: Int,
        categoryId: String?,
        observer: BaseObserver<GoodsWithType?>
    ) {
        // With a null context the method returns without building or subscribing, so no observer
        // callback ever fires.
        if (context != null) {
            // Subscribing starts the request, and the observer gets whatever the Observable
            // returned by RxHelper.operate emits.
            RxHelper.operate(
                context, goodsAPi.list(
                    page,
                    categoryId,
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    "Android",
                    SpUtil.getInstance().getString(SpUtil.keyDatasource1),
                    SpUtil.getInstance().getString(SpUtil.keyAppName)
                )
            )
                .subscribe(observer)
        }
    }

    /**
     * Same request as the Context overload, bound to an RxFragment host, so both argument lists
     * must be kept in step.
     */
    fun list(
        fragment: RxFragment?,
        page: Int,
        categoryId: String?,
        observer: BaseObserver<GoodsWithType?>
    ) {
        if (fragment != null) {
            RxHelper.operate(
                fragment, goodsAPi.list(
                    page,
                    categoryId,
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    "Android",
                    SpUtil.getInstance().getString(SpUtil.keyDatasource1),
                    SpUtil.getInstance().getString(SpUtil.keyAppName)
                )
            )
                .subscribe(observer)
        }
    }

    /**
     * Fetches coupon details for one goods item and, unlike receiveCoupon, sends no dataSource or
     * appName.
     */
    fun getGoodsCouponPopout(
        host: RxDialogFragment?,goodsId:String?,
        observer: BaseObserver<List<BfCommonCouponModel>?>
    ) {
        if (host != null) {
            RxHelper.operate(
                host, goodsAPi.getGoodsCouponPopout(
goodsId,
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    "Android"

                )
            )
                .subscribe(observer)
        }
    }
    /**
     * Claims a coupon by id, and the observer is typed Any? because GoodsApi types this reply's
     * data as Any?.
     */
    fun receiveCoupon(
        host: RxDialogFragment?, couponId:Int?,
        observer: BaseObserver<Any?>
    ) {
        if (host != null) {
            RxHelper.operate(
                host, goodsAPi.receiveCoupon(
                    couponId,
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    "Android",
                    SpUtil.getInstance().getString(SpUtil.keyDatasource1),
                    SpUtil.getInstance().getString(SpUtil.keyAppName)
                )
            )
                .subscribe(observer)
        }
    }

    /**
     * Creates an order from goods-id and count strings passed through unchecked, while a null
     * subsidyId or activityId drops that query key.
     */
    fun addBfOrder(
        context: Context?,
        goodsIds: String?,
        counts: String?,
        subsidyId: Int?,
        activityId: Int?,
        observer: BaseObserver<BfFullOrderModel?>
    ) {
        if (context != null) {
            RxHelper.operate(
                context, goodsAPi.addBfOrder(
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    "Android", goodsIds, counts, subsidyId, activityId
                )
            )
                .subscribe(observer)
        }
    }

    /**
     * Lists the coupons usable on one goods item at goodsPrice, and excludeId is forwarded as
     * given.
     */
    fun getGoodsAvailableCoupons(
        host: RxDialogFragment?, couponId: Int?,
        goodsId: Int?, goodsPrice: Double?, excludeId: String?,
        observer: BaseObserver<List<BfGoodsCoupon>?>
    ) {
        if (host != null) {
            RxHelper.operate(
                host, goodsAPi.getGoodsAvailableCoupons(
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken), "Android",
                    couponId, goodsId, goodsPrice, excludeId
                )
            )
                .subscribe(observer)
        }
    }

    /**
     * Query-string variant of the price request, sending version, token, amounts and coupon ids
     * but no client value.
     */
    fun getPreferentialPrice(
        context: Context?, orderAmountTotal: Double?, subsidyAmount: Double?,
        couponIds: String?,
        observer: BaseObserver<PreferentialPriceModel?>
    ) {
        if (context != null) {
            RxHelper.operate(
                context, goodsAPi.getPreferentialPrice(
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    orderAmountTotal, subsidyAmount, couponIds
                )
            ).subscribe(observer)
        }
    }

    /**
     * Body variant that sends the whole model and adds no version, token or client here, so any
     * such values must be set in the model itself.
     */
    fun getPreferentialPrice(
        context: Context?,
        model: PreferentialPriceRequestModel?,
        observer: BaseObserver<PreferentialPriceModel?>
    ) {
        if (context != null) {
            RxHelper.operate(
                context, goodsAPi.getPreferentialPrice(
                    model
                )
            ).subscribe(observer)
        }
    }

    /**
     * Sends the prepared OrderRequestModel as the body, and as with the model-based price call no
     * shared parameters are added.
     */
    fun submitOrder(
        context: Context?, vo:OrderRequestModel,
        observer: BaseObserver<SubmitBean?>
    ) {
        if (context != null) {
            RxHelper.operate(
                context, goodsAPi.submitOrder(vo)
            ).subscribe(observer)
        }
    }

    /**
     * Pages goods usable with one coupon, taking couponId as a String here while the other coupon
     * calls take Int.
     */
    fun getImmediateUseGoodsList(
        context: Context?, page: Int, couponId: String?,
        observer: BaseObserver<ImmediateUseGoodsList?>
    ) {
        if (context != null) {
            RxHelper.operate(
                context, goodsAPi.getImmediateUseGoodsList(
                    AppInfo.appVersion,
                    SpUtil.getInstance().getString(SpUtil.keyUserToken),
                    "Android", page, couponId
                )
            )
                .subscribe(observer)
        }
    }

    //  获取商品邮费
    fun getGoodsOrderFreight(
        context: Context?, model: ChangeAddressRequestModel?,
        observer: BaseObserver<ChangeAddressResponseModel?>
    ) {
        // Freight lookup for the address in the model, skipped entirely when context is null.
        if (context != null) {
            RxHelper.operate(
                context, goodsAPi.getGoodsOrderFreight(
                    model
                )
            )
                .subscribe(observer)

        }
    }
}
