/*
 * Shows a confirmation screen for the order on the project given by the projectId extra, and takes
 * it through to payment. initView reads the intent extras and, if a user token is stored, calls
 * loadOrderConfirm. That method fetches an order preview and fills the shared layout according to
 * type. For non-experience orders it then queries red packets, followed by coupons of type 6.
 * Choices made in RedPacketDialog come back over EventBus into onRedPacketChosen, which updates
 * the shown total and the redPacketId and couponId that the payment requests send. requestPay
 * leads to onPayChannels, whose PayDialog submits the order. Any amount still owed goes to
 * recharge, and the result is paid through the allinpay SDK or a verify-code dialog.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.ActivityStack
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.MyRedPacketList
import com.mivetia.rancher.bean.OrderConfirm
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.bean.RedPacketBean
import com.mivetia.rancher.bean.SubmitBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.OrderNavigator
import com.mivetia.rancher.utils.SexLabels
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import kotlinx.android.synthetic.main.activity_confirm_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseTradeActivity
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.RedPacketDialog
import unnamed.RefreshActivity
import unnamed.StringResultListener
import unnamed.VerifyCodeListener

/**
 * 确认订单界面
 */
class CowConfirmOrderActivity : BaseTradeActivity(), View.OnClickListener {

  /**
   * Image URL taken from the intent. It is loaded into cow_img only for experience orders (type
   * 2).
   */
  private lateinit var cowPicture: String
  /**
   * The red packet and coupon currently chosen. Their amounts are subtracted from totalMoney for
   * the shown total, and null or an amount of 0.0 counts as none.
   */
  var redPacket: RedPacketBean? = null
  var cowCoupon: RedPacketBean? = null

  /**
   * Ids sent with the pay channel and the submitted order. An empty string means nothing is
   * chosen.
   */
  var redPacketId = ""
  var couponId = ""
  var realNameAuthed = false
  /**
   * Order kind read from the intent. Type 1 adds point and pinAmount to requests, type 2 uses the
   * experience endpoint and layout, and type 3 shows the group section.
   */
  var type = 0
  private var point = ""
  private var pinAmount = ""

  /**
   * Filled from the submitOrder response and the PayDialog callback, then read when recharging,
   * when showing the code dialog and when opening the order detail.
   */
  var orderNo: String? = null
  var investmentId: Int? = null
  var bankCardId: String? = null
  var bankCardName: String? = null
  var needPayMoney: String? = null

  /**
   * These are assigned at different stages: orderType when the preview arrives, the URLs and
   * amounts in showCowOrder, payBean in onRechargeResult and inputCodeDialog in showVerifyDialog.
   */
  lateinit var backAgreeUrl: String
  lateinit var buyAgreeUrl: String
  lateinit var projectId: String
  lateinit var limitDaysStr: String
  lateinit var orderType: String
  lateinit var redCount: String
  lateinit var totalMoney: String
  lateinit var totalMoneyStr: String
  lateinit var payBean: Byean
  lateinit var inputCodeDialog: PayCodeDialog

  var orderConfirm: OrderConfirm? = null
  /**
   * Stays empty until the coupon query finds at least one coupon, and clicks on ll_cow_juan are
   * ignored until then.
   */
  var cowCouponCount: String? = ""

  override fun getLayoutId(): Int {
    return R.layout.activity_confirm_order
  }

  override fun initView() {
    super.initView()

    back.setOnClickListener {
      finish()
    }
    tv_title.text = "确认订单"
    // Paired with ActivityStack.remove in onDestroy.
    ActivityStack.push(this)

    // Both extras are required, and the !! throws if either is absent.
    projectId = intent.getStringExtra("projectId")!!
    cowPicture = intent.getStringExtra("cowPicture")!!

    // Sets the first enabled state of the commit button from the caller. The preview can change it
    // later through allowSale.
    setCommitEnabled(intent.getBooleanExtra("allowSale", false))

    if (intent.hasExtra("type"))
      type = intent.getIntExtra("type", 0)

    if (intent.hasExtra("point"))
      point = intent.getStringExtra("point")!!

    if (intent.hasExtra("pinAmount"))
      pinAmount = intent.getStringExtra("pinAmount")!!

    // nolink is later passed to recharge and to the pay-result web page. A "tag" extra, when
    // present, replaces the value chosen here by type.
    when (type) {
      1 -> {
        nolink = "mycowList1"
      }
      2 -> {
        nolink = "home"
      }
      else -> {
        nolink = "mycowList0"
      }
    }

    if (intent.hasExtra("tag")) {
      nolink = intent.getStringExtra("tag")
    }

    tv_buyAgreeText.setOnClickListener(this)
    tv_backAgreeText2.setOnClickListener(this)
    tv_commit_order.setOnClickListener(this)
    ll_red_p.setOnClickListener(this)
    ll_cow_juan.setOnClickListener(this)
    cb_agree.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
      updateAgreeBox(isChecked)
    })

    // Without a stored token nothing loads here. The preview is then fetched from onRefresh once a
    // login succeeds.
    val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)

    if (token.isNotEmpty())
      loadOrderConfirm()

  }

  override fun onRefresh(str: String) {
    // A successful login reloads the preview, and a logout closes the screen.
    if (str == RefreshActivity.successLoginTag) {
      loadOrderConfirm()
    } else if (str == RefreshActivity.logoutTag) {
      finish()
    }
  }

  override fun onClick(view: View?) {

    when (view?.id) {

      R.id.tv_commit_order -> {
        // Ignores taps until a preview has loaded, because the payment steps read orderConfirm.
        if (null == orderConfirm)
          return

        // Experience orders (type 2) skip the agreement check.
        if (type != 2) {
          if (!cb_agree.isChecked) {
            ToastUtils.showToast(this@CowConfirmOrderActivity, "请先确认协议！")
            return
          }
        }
        // realNameAuthed comes from the preview's realName field. Without it, the user is sent to
        // verification rather than to payment.
        if (realNameAuthed) {
          requestPay()
        } else {//未实名认证去实名认证界面
          startActivity(Intent(this, RealNameAuthenActivity::class.java))
        }

      }
      R.id.tv_buyAgreeText -> {
        WebJumpUtils.openWebviewWithTag(this, buyAgreeUrl, "", "")

      }

      R.id.tv_backAgreeText2 -> {
        WebJumpUtils.openWebviewWithTag(this, backAgreeUrl, "", "")
      }
      R.id.ll_red_p-> {
        // redCount holds the preview's hongbaoCount as text, so for example "0" or "0.0" blocks
        // the dialog. A placeholder RedPacketBean(0) is passed when nothing is chosen yet.
        if (redCount.isNotEmpty() && redCount.toDouble() > 0) {
          if (null == redPacket) {
            redPacket = RedPacketBean(0)
          }
          RedPacketDialog(this, getPayTypeCode(type), orderConfirm!!.limitDays.toString(), orderConfirm!!.totalAmount.toString(), redPacket!!).show()
        }
      }
      R.id.ll_cow_juan-> {
        // Coupons use the fixed query type "6", which onRedPacketChosen also uses to tell a coupon
        // choice from a red packet choice.
        if (null != cowCouponCount && cowCouponCount!!.isNotEmpty())  {
          if (null == cowCoupon) {
            cowCoupon = RedPacketBean(0, "6")
          }
          RedPacketDialog(this, "6", orderConfirm!!.limitDays.toString(), orderConfirm!!.totalAmount.toString(), cowCoupon!!).show()
        }
      }
    }

  }

  private fun setCommitEnabled(enabled: Boolean) {
    if (enabled) {
      tv_commit_order.setBackgroundResource(R.drawable.shape_app_color_half_circle)
      tv_commit_order.isEnabled = true
    } else {
      tv_commit_order.setBackgroundResource(R.drawable.shape_app_un_color_half_circle)
      tv_commit_order.isEnabled = false
    }
  }

  /* 更新协议的勾选状态*/
  private fun updateAgreeBox(isChecked: Boolean) {
    // Setting isChecked from inside the change listener does not loop, because CompoundButton
    // notifies only when the state actually changes. showCowOrder also calls this method directly
    // to set the initial state.
    if (isChecked) {
      cb_agree.setBackgroundResource(R.mipmap.choose_pay)
      cb_agree.isChecked = true
    } else {
      cb_agree.setBackgroundResource(R.mipmap.unchoose_pay)
      cb_agree.isChecked = false
    }
  }

  private fun loadOrderConfirm() {
    // The loading indicator is cleared by showExperienceOrder, by the red packet query, or by the
    // error and finish callbacks.
    showLoading("")

    val map = HashMap<String, String>()
    // For example, a projectId of "12.0" is sent as "12".
    map["projectId"] = projectId.replace(".0", "")

    var url = "investment/before/submitOrder"

    // Experience orders use a separate endpoint and also send bullsType, which is "2".
    if (type == 2) {
      map["bullsType"] = type.toString()
      url = "experience/before/submitOrder"
    }
    if (type == 1) {
      // point and pinAmount are only sent for type 1 when they are non-empty.
      if (point.isNotEmpty())
        map["point"] = point
      if (pinAmount.isNotEmpty())
        map["pinAmount"] = pinAmount
    }

    HttpUtil.getData(url, map, OrderConfirm::class.java).subscribe(object : HttpObserver<OrderConfirm>() {
      @SuppressLint("SetTextI18n")
      override fun onNext(confirm: OrderConfirm) {
        // Reveals the content container, which stays hidden until a preview has arrived.
        sl_cow_confirm.visibility = android.view.View.VISIBLE
        orderConfirm = confirm
        realNameAuthed = confirm.realName == "yes"
        // orderType is required, and the !! throws if the response lacks it. It is later sent with
        // both the pay-channel request and the submit request.
        orderType = confirm.orderType!!

        if (confirm.projectPictures != null && confirm.projectPictures!!.size > 0) {
          Glide.with(this@CowConfirmOrderActivity).load(confirm.projectPictures!![0].pictureUrl).placeholder(R.mipmap.default_f).into(cow_img)
        }
        // Types 0 and 1 show the same standard section. Type 3 fills the group section as well and
        // still calls showCowOrder for prices and red packets.
        when (type) {
          0 -> {
            rl_qun_count.visibility = View.GONE
            ll_conform_order.visibility = View.VISIBLE
            ll_qun_order.visibility = View.GONE
            showCowOrder(confirm)
          }
          1 -> {
            rl_qun_count.visibility = View.GONE
            ll_qun_order.visibility = View.GONE
            ll_conform_order.visibility = View.VISIBLE
            showCowOrder(confirm)
          }
          2 -> {
            //体验牛订单确认
            ImageLoader.loadImageFromFragment(this@CowConfirmOrderActivity, cow_img, cowPicture)
            rl_qun_count.visibility = View.GONE
            ll_qun_order.visibility = View.GONE
            ll_conform_order.visibility = View.VISIBLE
            showExperienceOrder(confirm)
          }
          3 -> {

            ll_conform_order.visibility = View.GONE
            rl_qun_count.visibility = View.VISIBLE
            ll_qun_order.visibility = View.VISIBLE
            tv_cow_info.text = confirm.title
            tv_qun_count1.text = confirm.bullsQuantityLabel
            tv_qun_count1_value.text = confirm.bullsQuantityStr
            tv_sex.text = confirm.bullsSexLabel
            tv_sex_value.text = confirm.bullsSexStr
            tv_ear.text = confirm.bullsEarNumberLabel

            // The ear-number grid is built only when the list has entries, so an empty or null
            // list leaves ll_order_ear untouched.
            if (confirm.bullsEarNumber != null && confirm.bullsEarNumber!!.isNotEmpty()) {
              showEarNumbers(ll_order_ear, confirm.bullsEarNumber!!)
            }

            showCowPictures(confirm.projectPictures)

            tv_qun_count.text = confirm.bullsQuantityLabel2
            tv_qun_count_value.text = confirm.bullsQuantityStr
            showCowOrder(confirm)
          }
        }

      }

      override fun onError(e: Throwable) {
        // Shows the error message, or an empty toast when the message is null.
        dismissLoading()
        ToastUtils.showToast(this@CowConfirmOrderActivity, e.message ?: "")
      }

      override fun onFinish() {
        // When the observer reports onFinish, this screen closes and opens the password login
        // screen.
        super.onFinish()
        dismissLoading()
        finish()
        startActivity(Intent(this@CowConfirmOrderActivity, PwdLoginActivity::class.java))
      }
    })

  }

  fun showCowPictures(mList: ArrayList<Banners>?) {
    // A null or empty list keeps whatever pictures are already in ll_cow_picture. Otherwise the
    // row is rebuilt with one 90dp square per picture, with a 10dp gap to the right of each.
    if (null != mList && mList.size > 0) {

      ll_cow_picture.removeAllViews()
      for (banners in mList) {
        val mView = View.inflate(this, R.layout.img_layout, null)
        val params = LinearLayout.LayoutParams(WebJumpUtils.dipToPx(this, 90f), WebJumpUtils.dipToPx(this, 90f))
        params.setMargins(0, 0, WebJumpUtils.dipToPx(this, 10f), 0)
        mView.layoutParams = params
        Glide.with(this).load(banners.pictureUrl!!).placeholder(R.mipmap.default_f).into(mView.findViewById<ImageView>(R.id.iv_img))
        ll_cow_picture.addView(mView)

      }
    }
  }
  fun showEarNumbers(contain: LinearLayout, list: Array<String>) {
    // Builds one single-line TextView per ear number, picks a column count of 1, 2 or 3 that fits
    // the widest one, and adds the views row by row.
    contain.removeAllViews()
    val mTextList = arrayListOf<TextView>()
    var longestWidth = 0f // 最长
    for (item in list) {
      val textView = TextView(this).apply {
        text = item.toString()
        isSingleLine = true  // 这里为false会自动换行
        textSize = WebJumpUtils.dipToPx(this@CowConfirmOrderActivity, 6f).toFloat()

        // Set layout params.
        layoutParams = LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT,
          1f
        )
        val params = layoutParams as LinearLayout.LayoutParams
        params.setMargins(1, 0, 0, 0)

        setPadding(20, 0, 0, 0)
        gravity = Gravity.LEFT
      }

      mTextList.add(textView)
    }

    // 获取最长的一列宽度
    mTextList.forEach {
      // Widths are measured at a 7dp text size, and the largest one decides the column width.
      val width = WebJumpUtils.measureTextWidth(this, it.text as String, WebJumpUtils.dipToPx(this, 7f))
      if (longestWidth < width)
        longestWidth = width
    }

    // The space left beside the 90dp picture and the label is compared with the widest item. For
    // example, with 600px left, a widest item of 150px gives 3 columns (450 < 600), 250px gives 2
    // (750 > 600 > 500), and 350px gives 1.
    val surplusWidth = WebJumpUtils.getScreenWidth(this) - WebJumpUtils.dipToPx(this, 90f) - tv_ear.measuredWidth    // 剩余宽度
    val itemTotalCount = when {
      longestWidth * 3 > surplusWidth && surplusWidth > longestWidth * 2 -> 2    //若最长一列3倍 大于剩余空间 则每行显示两列
      surplusWidth > longestWidth * 3 -> 3    //若剩余空间大于最长一列3倍 则每行显示三列
      else -> 1
    }
    // Each group returned by splitList becomes one horizontal row, with a top margin of 5px.
    val mTextListSplit = WebJumpUtils.splitList(mTextList, itemTotalCount)!!
    mTextListSplit.forEach {
      val linearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        layoutParams = LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
          setMargins(0, 5, 0, 0)
        }
      }
      it.forEach {
        linearLayout.addView(it as View)
      }
      contain.addView(linearLayout)
    }
  }


  /**
   * 体验牛订单确认
   */
  private fun showExperienceOrder(confirm: OrderConfirm) {
    // Experience orders make no red packet query, so the loading indicator is cleared here
    // instead.
    dismissLoading()
    ll_cow.visibility = View.GONE
    ll_conform_order.setBackgroundResource(R.drawable.shape_task_halfcircle_with_gradient)
    earNumber.setTextColor(Color.WHITE)
    sex.setTextColor(Color.WHITE)
    annualized.setTextColor(Color.WHITE)
    feed_date.setTextColor(Color.WHITE)

    // Hides the red packet, price and fee rows and switches the text to white on a gradient
    // background. showCowOrder reverses these changes, since both methods share the same views.
    ll_red_p.visibility = View.GONE
    rl_unitPrice.visibility = View.GONE
    rl_raiseFee.visibility = View.GONE
    rl_manageFee.visibility = View.GONE
    ll_pro.visibility = View.INVISIBLE
    tv_total_value.setTextColor(resources.getColor(R.color.cEE4035))


    //牛耳号、牛性、利率、期限
    earNumber.text = confirm.title
    sex.text = "${confirm.label!!.sex}：${confirm.sexStr}"
    annualized.text = "${confirm.label!!.interestAmount}：${confirm.interestAmountStr}"
    feed_date.text = "${confirm.label!!.limitDays}：${confirm.limitDaysStr}"


    tv_entrustDate.text = confirm.label!!.entrustDate
    tv_entrustPasture.text = confirm.label!!.entrustPasture


    tv_total_lable.text = confirm.label!!.sumAmount
    limitDays.text = confirm.limitDaysStr
    enterpriseName.text = confirm.enterpriseName
    tv_total_value.text = confirm.totalAmountStr

    tv_dingdan_lable.text = confirm.label!!.totalAmount
    totalAmount.text = confirm.totalAmountStr
    // When sale is allowed, the pay dialog opens right away without a tap on the commit button.
    setCommitEnabled(confirm.allowSale == "yes")
    if (confirm.allowSale == "yes")
      requestPay()
  }


  private fun showCowOrder(confirm: OrderConfirm) {

    // Restores the default look that showExperienceOrder may have changed on the shared views.
    ll_cow.visibility = View.VISIBLE
    ll_conform_order.setBackgroundResource(R.drawable.shape_white_rectangle)
    earNumber.setTextColor(resources.getColor(R.color.c333333))
    sex.setTextColor(resources.getColor(R.color.c333333))
    annualized.setTextColor(resources.getColor(R.color.c333333))
    feed_date.setTextColor(resources.getColor(R.color.c333333))

    ll_red_p.visibility = View.VISIBLE
    rl_unitPrice.visibility = View.VISIBLE
    rl_raiseFee.visibility = View.VISIBLE
    rl_manageFee.visibility = View.VISIBLE
    ll_pro.visibility = View.VISIBLE
    tv_total_value.setTextColor(resources.getColor(R.color.c333333))

    // The agreement box starts checked unless the preview's allow field is exactly "no".
    updateAgreeBox("no" != confirm.allow)

    // A URL that is null in the preview leaves the earlier value in place.
    if (null != confirm.buyAgreeUrl)
      buyAgreeUrl = confirm.buyAgreeUrl!!

    if (null != confirm.backAgreeUrl)
      backAgreeUrl = confirm.backAgreeUrl!!

    cow_title.text = confirm.title
    //牛耳号、牛性、利率、期限
    earNumber.text = "${confirm.label!!.safeNumber}：${confirm.earNumber}"

    // For type 1 this line shows the rate instead of the sex, and the commit button keeps the
    // enabled state set from the intent extra.
    if (type == 1) {
      sex.text = "${confirm.label!!.rateStr}：${confirm.rateStr}"
    } else {
      setCommitEnabled(confirm.allowSale == "yes")
      sex.text = "${confirm.label!!.sex}：${SexLabels.getSexLabel(confirm.sex)}"
    }
    annualized.text = "${confirm.label!!.interestAmount}：${confirm.interestAmountStr}"
    feed_date.text = "${confirm.label!!.limitDays}：${confirm.limitDaysStr}"
    limitDaysStr = confirm.limitDaysStr!!

    // Stored as text for the click check in onClick.
    redCount = confirm.hongbaoCount.toString()

    // totalMoney is the base for every discount calculation, and totalMoneyStr is shown when no
    // red packet is available.
    totalMoney = confirm.totalAmount.toString()
    totalMoneyStr = confirm.totalAmountStr!!
    if (confirm.noob == 1) {
      tv_new_customer.visibility = View.VISIBLE
    } else {
      tv_new_customer.visibility = View.GONE
    }

    // A sex value of 1 selects the cow icon, and any other value selects the bull icon.
    if (confirm.sex == 1)
      iv_sex.setBackgroundResource(R.mipmap.cow)
    else
      iv_sex.setBackgroundResource(R.mipmap.bull)

    tv_buyAgreeText.text = confirm.buyAgreeText
    tv_entrustDate.text = confirm.label!!.entrustDate
    tv_entrustPasture.text = confirm.label!!.entrustPasture
    tv_unitPrice.text = confirm.label!!.unitPrice
    tv_raiseFee.text = confirm.label!!.raiseFee
    tv_manageFee.text = confirm.label!!.manageFee

    tv_total_lable.text = confirm.label!!.sumAmount
    limitDays.text = confirm.limitDaysStr
    enterpriseName.text = confirm.enterpriseName
    unitPrice.text = confirm.unitPriceStr
    manageFee.text = confirm.manageFeeStr
    raiseFee.text = confirm.raiseFeeStr
    tv_total_value.text = confirm.totalAmountStr


    tv_dingdan_lable.text = confirm.label!!.totalAmount

    tv_backAgreeText2.text = confirm.backAgreeText

    // The second agreement link is hidden when its text is null or empty.
    if (confirm.backAgreeText == null || confirm.backAgreeText == "") {
      tv_backAgreeText2.visibility = View.GONE
    } else {
      tv_backAgreeText2.visibility = View.VISIBLE
    }

    cow_group.text = orderConfirm!!.rightLabel

    tv_hb_type.text = orderConfirm!!.hongbaoTypeDescription
    tv_cow_quan_type.text = orderConfirm!!.couponDescription

    // Starts the red packet query with the code for this order type: 4 for type 1, 5 for type 3
    // and 2 otherwise. That query then chains the coupon query.
    loadRedPackets(getPayTypeCode(type).toInt())
  }

  /**
   * 开始购买，请求获取订单号
   */
  private fun requestPay() {

    val map = HashMap<String, String>()
    // The chosen discount ids go into the pay-channel request. The base class's
    // loadPaymentChannels answers through onPayChannels.
    map["hongbaoId"] = redPacketId
    map["couponId"] = couponId
    map["nums"] = "1"
    map["otherIds"] = projectId.replace(".0", "")
    map["orderType"] = orderType

    // point and pinAmount are sent for type 1 even when they are empty.
    if (type == 1) {
      map["pinAmount"] = pinAmount
      map["point"] = point
    }
    //请求开始交易
    loadPaymentChannels(map)

  }

  @Synchronized
  override fun onPayChannels(channel: PayChannel) {

    // Copies the same order data that requestPay sent onto the channel. orderNo stays empty
    // because the order has not been submitted yet.
    channel.payType = orderConfirm!!.orderType!!
    channel.hongbaoId = redPacketId
    channel.juanId = couponId
    channel.goosId = projectId.replace(".0", "")
    channel.orderNo = ""
    channel.num = "1"

    if (type == 1) {
      channel.cowType = "1"
      channel.point = point
      channel.pinAmount = pinAmount
    }

    // Each call builds a new PayDialog, including the calls made after every red packet or coupon
    // choice.
    dialogPayWay = PayDialog(this, channel)

    if (type == 2) {
      // Only experience orders show tips, taken from the preview's experienceTips.
      dialogPayWay.setTips(true, orderConfirm!!.experienceTips!!)
    }

    dialogPayWay.closeListener = object : PayDialog.CloseListener {

      override fun onClose() {
        dismissLoading()
      }
    }

    dialogPayWay.payCallback = object : PayDialog.PayCallback {

      // Keeps the chosen card for recharge and for the verify-code dialog before the order is
      // submitted.
      override fun onPay(bankCardId: String, bankCardName: String) {
        this@CowConfirmOrderActivity.bankCardId = bankCardId
        this@CowConfirmOrderActivity.bankCardName = bankCardName
        submitInvestOrder(bankCardId)
      }
    }

    dialogPayWay.show()

  }

  private fun submitInvestOrder(bankCardId: String) {
    showLoading("")

    val map = HashMap<String, String>()
    map["projectId"] = projectId.replace(".0", "")
    map["hongbaoId"] = redPacketId
    map["couponId"] = couponId
    map["orderType"] = orderType
    // Strips "$" and "¥" from the balance text shown in the dialog so that a plain number is sent.
    map["balanceAmount"] = dialogPayWay.getBalanceAmount().replace("$", "").replace("¥", "")
    map["bankCardId"] = bankCardId
    map["isAutoUseBalance"] = dialogPayWay.getBalanceCheckedString()
    if (type == 1) {
      map["pinAmount"] = pinAmount
      map["point"] = point

    }

    // Blocks repeated taps while the order is being submitted. The button is enabled again only if
    // the request fails.
    dialogPayWay.setPayButtonEnabled(false)

    HttpUtil.postData("investment/submitOrder", map, SubmitBean::class.java).subscribe(object : HttpObserver<SubmitBean>() {
      override fun onNext(bean: SubmitBean) {
        orderNo = bean.orderNo
        investmentId = bean.id
        needPayMoney = bean.needPayMoney

        // If money is still owed, a recharge starts with the new order number. Otherwise the order
        // is already paid in full and the pay-result page opens.
        if (bean.needPayMoney.toDouble() > 0) {

          recharge(orderNo!!, orderType, this@CowConfirmOrderActivity.bankCardId!!, nolink!!, investmentId.toString())

        } else {//钱付完

          dismissLoading()
          // Stops EventBus deliveries once payment is complete.
          EventBus.getDefault().unregister(this)
          WebJumpUtils.openWebview(this@CowConfirmOrderActivity, bean.payResult, nolink!!)

        }
      }

      override fun onError(e: Throwable) {
        dismissLoading()
        ToastUtils.showToast(this@CowConfirmOrderActivity, e.message.toString())
        dialogPayWay.setPayButtonEnabled(true)
      }

      override fun onFinish() {
        super.onFinish()
        dismissLoading()
        startActivity(Intent(this@CowConfirmOrderActivity, PwdLoginActivity::class.java))
      }
    })

  }

  override fun onRechargeResult(bean: Byean) {
    // An allinpay_app channel keeps payResult as the return URL and launches the SDK with the
    // server's params. Any other channel asks for an SMS code sent to bean.mobile.
    payBean = bean
    if (bean.pay_channel == "allinpay_app") {
      returnUrl = bean.payResult
      startAllinpayPay(bean.params!!)
    } else {
      showVerifyDialog(bean.mobile!!, bean.orderNo!!)
    }

  }

  private fun startAllinpayPay(params: String) {
    com.allinpay.unifypay.sdk.UnifyPayLauncher.startPay(this, params)
  }

  /**
   * 显示输入验证码的对话框
   */
  fun showVerifyDialog(tel: String, orderNo: String) {

    // runOnUiThread lets this be called from a non-main thread while the dialog is still built on
    // the main thread.
    runOnUiThread {
      inputCodeDialog = PayCodeDialog(this, dialogPayWay.getBitmap(), bankCardName, needPayMoney, tel)
      // Cancelling closes both dialogs and opens the order detail for the order already created.
      inputCodeDialog.setCancelListener(object : StringResultListener {
        override fun onResult(str: String, code: String) {
          inputCodeDialog.dismiss()
          if (dialogPayWay.isShowing)
            dialogPayWay.dismiss()
          openOrderDetail()
        }
      })
      inputCodeDialog.setOkListener(object : VerifyCodeListener {
        // The entered code and the payment order number are sent to submitFuiouRecharge, and a
        // success arrives in onFuiouResult.
        override fun onResult(str: String, code: String) {
          val map = HashMap<String, String>()
          val vCode = inputCodeDialog.code
          map["verifyCode"] = vCode
          map["payOrderNo"] = orderNo
          submitFuiouRecharge(map, orderNo)
        }
      })


      inputCodeDialog.show()
    }
  }

  override fun onFuiouResult(bean: PayBean, order: String) {
    WebJumpUtils.openWebview(this, bean.payResult, nolink!!)
  }

  override fun onRechargeError(msg: String) {
    // After showing the message, this routes to the same detail screen that openOrderDetail picks
    // for the current type.
    ToastUtils.showToast(this, msg)
    EventBus.getDefault().unregister(this)
    when (type) {
      1 -> {
        val intent = Intent(this, MyPinBullsDetailActivity::class.java)
        intent.putExtra("investmentId", investmentId)
        startActivity(intent)
      }
      2 -> {
        val intent = Intent(this, MyCowActivity::class.java)
        intent.putExtra("title", "我的牧场")
        intent.putExtra("type","0")
        intent.putExtra("status","")
        startActivity(intent)
      }
      3 -> {
        val intent = Intent(this, MyGroupBullsDetailActivity::class.java)
        intent.putExtra("investmentId", investmentId)
        startActivity(intent)
      }
      else -> {
        val map = HashMap<String, String>()
        map["investId"] = investmentId.toString()
        OrderNavigator.loadOrderDetail(this, map)
      }
    }
  }

  fun openOrderDetail() {
    // Type 1 opens the pin-bulls detail, type 2 opens the pasture list, type 3 opens the group
    // detail, and any other type loads the order detail by investId.
    when (type) {
      1 -> {
        val intent = Intent(this, MyPinBullsDetailActivity::class.java)
        intent.putExtra("investmentId", investmentId)
        startActivity(intent)
      }
      2 -> {
        val intent = Intent(this, MyCowActivity::class.java)
        intent.putExtra("title", "我的牧场")
        intent.putExtra("type","0")
        intent.putExtra("status","")
        startActivity(intent)
      }
      3 -> {
        val intent = Intent(this, MyGroupBullsDetailActivity::class.java)
        intent.putExtra("investmentId", investmentId)
        startActivity(intent)
      }
      else -> {
        val map = HashMap<String, String>()
        map["investId"] = investmentId.toString()
        OrderNavigator.loadOrderDetail(this, map)
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("SetTextI18n")
  fun onRedPacketChosen(redPacketBean: RedPacketBean) {
    // Type "6" updates the coupon, and any other type updates the red packet. Each new total
    // subtracts the other chosen discount as well, so with a total of 1000, a coupon of 20 and a
    // red packet of 30, the shown value is formatPrice(950.0).
    when(redPacketBean.type) {
      "6" -> {
        // An id of 0 means "don't use", and the red packet's discount is kept.
        cowCoupon = redPacketBean
        // Id 0 means "don't use". The id is cleared so the next order request sends an empty
        // couponId, and the total keeps only the red packet's discount.
        if (redPacketBean.id == 0) {
          tv_cow_quan_package.text = "不使用"
          tv_cow_quan_package.setTextColor(resources.getColor(R.color.c999999))
          showTotalAmount("￥" + WebJumpUtils.formatPrice(totalMoney.toDouble() - (redPacket?.amount ?: 0.0)))
          couponId = ""
          cowCoupon = null
        } else {
          tv_cow_quan_package.text = "-" + redPacketBean.amountStr
          tv_cow_quan_package.setTextColor(resources.getColor(R.color.cEE4035))
          showTotalAmount("￥" + if (null != redPacket && 0.0 != redPacket!!.amount) {
            WebJumpUtils.formatPrice(totalMoney.toDouble() - redPacketBean.amount - redPacket!!.amount)
          } else {
            WebJumpUtils.formatPrice(totalMoney.toDouble() - redPacketBean.amount)
          })
          couponId = redPacketBean.id.toString()
        }
      }
      else -> {
        redPacket = redPacketBean
        // An id of 0 clears the red packet, so only the coupon's discount stays in the total.
        if (redPacketBean.id == 0) {
          tv_red_package.text = "不使用"
          tv_red_package.setTextColor(resources.getColor(R.color.c999999))
          showTotalAmount("￥" + WebJumpUtils.formatPrice(totalMoney.toDouble() - (cowCoupon?.amount ?: 0.0)))
          redPacketId = ""
          redPacket = null
        } else {
          tv_red_package.text = "-" + redPacketBean.amountStr
          tv_red_package.setTextColor(resources.getColor(R.color.cEE4035))
          showTotalAmount("￥" + if (null != cowCoupon && 0.0 != cowCoupon!!.amount) {
            WebJumpUtils.formatPrice(totalMoney.toDouble() - redPacketBean.amount - cowCoupon!!.amount)
          } else {
            WebJumpUtils.formatPrice(totalMoney.toDouble() - redPacketBean.amount)
          })
          redPacketId = redPacketBean.id.toString()
        }
      }
    }

    // Every choice reopens the pay flow, so the pay channels carry the new ids.
    requestPay()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCardBound(bindCardOk: String) {

    // Refreshes the pay dialog only when the event string matches the key BindCardActivity uses
    // for this flow.
    if (BindCardActivity.getBindCowKey() == bindCardOk) {
      dialogPayWay.refresh()
    }
  }

  /* 按当前订单类型返回红包查询类型，参数未使用*/
  private fun getPayTypeCode(bizType: Int): String {
    return when {
      type == 1 -> "4"
      type == 3 -> "5"
      else -> "2"
    }
  }

  /**
   * Inside this method, type means the query parameter, not the activity field, and that includes
   * the run block below. A query with a type other than 6 is always followed by a type-6 coupon
   * query.
   */
  private fun loadRedPackets(type: Int) {

    val map = HashMap<String, String>()
    map["type"] = type.toString()
    map["status"] = "0"
    map["page"] = "1"
    map["limitDay"] = orderConfirm!!.limitDays.toString()

    HttpUtil.getData("hongbao/list", map, MyRedPacketList::class.java).subscribe(object : HttpObserver<MyRedPacketList>() {
      override fun onNext(t: MyRedPacketList) {
        val hongBaos = t.rateCoupon
        // This is where the indicator from loadOrderConfirm is cleared for non-experience orders.
        dismissLoading()
        // The first coupon is selected automatically. With a total of 1000, a coupon of 20 and a
        // red packet of 30 already chosen, the shown value is formatPrice(950.0).
        if (6 == type) {
          if (hongBaos != null && hongBaos.size > 0) {
            cowCouponCount = hongBaos.size.toString()
            ll_cow_juan.visibility = View.VISIBLE
            tv_cow_quan_package.text = hongBaos[0].useAmountStr
            tv_cow_quan_package.setTextColor(resources.getColor(R.color.cEE4035))
            couponId = hongBaos[0].id.toString()
            showTotalAmount("￥" + WebJumpUtils.formatPrice(totalMoney.toDouble() - hongBaos[0].amount.toDouble() - if (null != redPacket && 0.0 != redPacket!!.amount) {
              redPacket!!.amount
            } else {
              0.00
            }))
            cowCoupon = RedPacketBean(hongBaos[0].id).copy(amount = hongBaos[0].amount.toDouble())
          } else {
            ll_cow_juan.visibility = View.GONE
          }
        } else {
          if (hongBaos != null && hongBaos.size > 0) {
            // The first red packet is selected automatically and the number of red packets found
            // is shown. This runs before the coupon query, so only the red packet's amount is
            // subtracted here.
            hongbaoCount.text = "${hongBaos.size.toString()}张可用"
            tv_red_package.text = hongBaos[0].useAmountStr
            tv_red_package.setTextColor(resources.getColor(R.color.cEE4035))
            redPacketId = hongBaos[0].id.toString()
            showTotalAmount("￥" + WebJumpUtils.formatPrice(totalMoney.toDouble() - hongBaos[0].amount.toDouble()))
            redPacket = RedPacketBean(hongBaos[0].id).copy(amount = hongBaos[0].amount.toDouble())
          } else {
            // With no red packets found, the selection is cleared and the undiscounted total
            // string is shown.
            redPacket = null
            tv_red_package.text = "暂无可用红包"
            tv_red_package.setTextColor(resources.getColor(R.color.color_999))
            showTotalAmount(totalMoneyStr)
          }
        }

        if (type != 6)
          loadRedPackets(6)

        orderConfirm?.run {
          // After the coupon query, an order whose allow field is "yes" goes straight into the pay
          // flow, or to real-name verification if the user has not passed it.
          if ("yes" == allow && type == 6) {
            if (realNameAuthed) {
              requestPay()
            } else {//未实名认证去实名认证界面
              startActivity(Intent(this@CowConfirmOrderActivity, RealNameAuthenActivity::class.java))
            }
          }
        }

      }

      override fun onError(e: Throwable) {
        // A failed query only clears the loading indicator and leaves the earlier selection and
        // total as they were.
        dismissLoading()
      }

      override fun onFinish() {
        super.onFinish()
        dismissLoading()
        startActivity(Intent(this@CowConfirmOrderActivity, PwdLoginActivity::class.java))
      }
    })
  }

  fun showTotalAmount(str: String) {
    // Any total that contains "-" or "_" is shown as "0". For example, a total of 10 with a 30 red
    // packet gives "￥-20…", which is displayed as "0".
    if (!str.contains("-") && !str.contains("_"))
      totalAmount.text = str
    else
      totalAmount.text = "0"
  }

  override fun onDestroy() {
    super.onDestroy()

    // Unregisters from EventBus and removes this screen from ActivityStack, matching the push in
    // initView.
    EventBus.getDefault().unregister(this)
    ActivityStack.remove(this)
  }
}
