/*
 * Shows one goods item and puts every purchase action behind a stored login. Each onResume calls
 * loadDetail, whose reply goes through showDetail, which also keeps the bean in detail for the
 * picture viewer. The coupon, cart, add and buy actions first pass loggedIn, which opens the
 * password login and answers false when there is no token. A successful add posts the
 * "addGoodSuccess" event and reloads the detail so the cart badge shows the new count.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View

import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.GoodsDetailBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.view.PreferentialPromotionDialog

import kotlinx.android.synthetic.main.activity_shop_detail.*

import org.greenrobot.eventbus.EventBus

import unnamed.BaseActivity

/**
 * 商品详情. Started with the goods id under "goodsId" (an Int). Shows the goods' pictures, prices,
 * stock and coupons; the picture opens the large pictures, the coupon row the coupons to receive,
 * the comments row the goods comments. Adding to the cart, opening the cart and buying need a
 * stored token, otherwise the password login opens.
 */
class ShopDetailActivity : BaseActivity() {

    /**
     * 0 until initView reads the extra; a missing extra leaves it 0, and it is then sent as "0".
     */
    private var goodsId = 0
    /**
     * Null until the first reply arrives; openPictures does nothing before then.
     */
    private var detail: GoodsDetailBean? = null

    override fun getLayoutId(): Int = R.layout.activity_shop_detail

    override fun initView() {
        super.initView()
        goodsId = intent.getIntExtra("goodsId", 0)
        tv_title.text = "商品详情"
        back.setOnClickListener { finish() }
        iv_goods.setOnClickListener { openPictures() }
        ll_coupon.setOnClickListener {
            if (loggedIn()) {
                PreferentialPromotionDialog(this, goodsId.toString())
                    .show(supportFragmentManager, "preferentialPromotionDialog")
            }
        }
        ll_comments.setOnClickListener { startActivity(Intent(this, GoodsCommentsActivity::class.java)) }
        ll_car.setOnClickListener {
            if (loggedIn()) startActivity(Intent(this, MyShopCarActivity::class.java))
        }
        tv_add_car.setOnClickListener { if (loggedIn()) addToCart() }
        tv_buy_now.setOnClickListener {
            if (loggedIn()) {
                // Buying now skips the cart: one goods id and a count of "1", both passed as
                // strings.
                startActivity(
                    Intent(this, ShopConfirmOrderActivityNew::class.java)
                        .putExtra("goodsIds", goodsId.toString())
                        .putExtra("counts", "1")
                )
            }
        }
    }

    /**
     * Reloads on every return, so the cart count follows changes made in the cart.
     */
    override fun onResume() {
        super.onResume()
        // This is also the first load; initView itself requests nothing.
        loadDetail()
    }

    private fun loadDetail() {
        val params = HashMap<String, String>()
        params["goodsId"] = goodsId.toString()
        HttpUtil.getData("goods/detail", params, GoodsDetailBean::class.java)
            .subscribe(object : HttpObserver<GoodsDetailBean>() {
                override fun onNext(data: GoodsDetailBean) {
                    showDetail(data)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@ShopDetailActivity, e.message.toString())
                }
            })
    }

    private fun showDetail(data: GoodsDetailBean) {
        detail = data
        // The first large picture wins, so it matches position 0 in the viewer; with no large
        // pictures the small one is shown.
        ImageLoader.loadImage(this, iv_goods, data.bigPics?.firstOrNull()?.pictureUrl ?: data.smallPic)
        tv_goods_name.text = data.goodsName
        tv_member_price.text = data.memberSalingPriceStr
        tv_origin_price.text = data.salingPriceStr
        // E.g. stockLable "库存", stock 20 and stockUnit "件" give "库存20件"; a null unit adds nothing.
        tv_stock.text = "${data.stockLable}${data.stock}${data.stockUnit ?: ""}"
        tv_tips.text = data.tips
        val coupons = data.goodsCoupons
        ll_coupon.visibility = if (coupons.isNullOrEmpty()) View.GONE else View.VISIBLE
        // All coupons are joined with two spaces on one line.
        tv_coupon.text = coupons?.joinToString("  ")
        // A null count counts as 0, and at 0 the badge is hidden.
        val count = data.shoppingCartCount ?: 0
        tv_car_count.visibility = if (count > 0) View.VISIBLE else View.GONE
        tv_car_count.text = count.toString()
        // A disabled goods (sold out) can be neither added nor bought; the buy button shows why.
        val enabled = data.isDisabled != true
        // Only an explicit true disables; false or null leave both buttons enabled.
        tv_add_car.isEnabled = enabled
        tv_buy_now.isEnabled = enabled
        tv_buy_now.text = if (enabled) "立即购买" else data.disabledLable
    }

    private fun openPictures() {
        val pictures = detail?.bigPics
        // Without loaded data or without large pictures the tap is ignored.
        if (!pictures.isNullOrEmpty()) {
            startActivity(
                Intent(this, LargePicActivity::class.java)
                    .putExtra("data", pictures)
                    .putExtra("position", 0)
            )
        }
    }

    private fun addToCart() {
        val params = HashMap<String, String>()
        params["goodsId"] = goodsId.toString()
        // Always adds a single piece.
        params["goodsCount"] = "1"
        // The loading view stays until either callback dismisses it.
        showLoading("")
        HttpUtil.postData("shoppingcart/add", params, GoodsDetailBean::class.java)
            .subscribe(object : HttpObserver<GoodsDetailBean>() {
                override fun onNext(data: GoodsDetailBean) {
                    dismissLoading()
                    ToastUtils.showToast(this@ShopDetailActivity, "添加商品成功")
                    // A plain string event for whatever listens on the default bus.
                    EventBus.getDefault().post("addGoodSuccess")
                    loadDetail()
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@ShopDetailActivity, e.message.toString())
                }
            })
    }

    private fun loggedIn(): Boolean {
        // An empty stored token means logged out; the caller's action is skipped after the login
        // screen opens.
        if (SpUtil.getInstance().getString(SpUtil.keyUserToken).isNotEmpty()) return true
        startActivity(Intent(this, PwdLoginActivity::class.java))
        return false
    }
}
