/*
 * Builds the pay-way sheet from one PayChannel and reports what the user picks. The constructor
 * wires the views and calls bind, which fills the amount line, the balance and credit boxes and
 * the adapter's rows from the channel. refresh asks the server for the ways again with the
 * channel's order fields, stores them back in the same PayChannel and binds again. A tap on a row
 * either opens that row's jump or makes it the only row with choose "1". getChosen reads that
 * flag, and the pay button and the getPay* getters all go through it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.rancher.R;
import com.mivetia.rancher.adapter.PayWayadapter;
import com.mivetia.rancher.bean.BfFullOrderModel;
import com.mivetia.rancher.bean.PayChannel;
import com.mivetia.rancher.bean.PayWay;
import com.mivetia.rancher.http.HttpUtil;
import com.mivetia.rancher.utils.HttpObserver;
import com.mivetia.rancher.utils.ToastUtils;
import com.mivetia.rancher.utils.WebJumpUtils;

import java.util.HashMap;

/**
 * The pay-way picker of every paying screen: the amount to pay, the balance (and credit) the order
 * may use, and the ways of assets/getPaymentChannel (PayChannel.channel, one chosen). Pay hands
 * the chosen way's code and name to the pay callback; rows that cannot be chosen (the "key" row,
 * allow 0) open their jump instead.
 */
public class PayDialog extends BaseDialog {

    /**
     * Gets the chosen way's code and name as bankCardId and bankCardName; it is called only when a
     * way is chosen.
     */
    public interface PayCallback {
        void onPay(String bankCardId, String bankCardName);
    }

    /**
     * Called from the dialog's cancel listener, so a plain dismiss() does not reach it.
     */
    public interface CloseListener {
        void onClose();
    }

    private final Activity activity;
    private final PayChannel payChannel;
    /**
     * Row taps go to onWayClicked, and the adapter's data list is the only record of which way is
     * chosen.
     */
    private final PayWayadapter adapter = new PayWayadapter(R.layout.item_pay_way_layout);
    private PayCallback payCallback;
    private CloseListener closeListener;
    private BfFullOrderModel orderModel;
    /** The amount to pay as shown; the code dialog shows it too. */
    private String needPayMoney;
    private RecyclerView rvPayWay;
    private CheckBox cbBalance;
    private CheckBox cbCredit;
    private TextView tvPay;

    public PayDialog(Activity activity, PayChannel payChannel) {
        super(activity);
        this.activity = activity;
        this.payChannel = payChannel;
        // Copied once here; setNeedPayMoney later changes this field only, never the tv_need_pay
        // text that bind writes.
        this.needPayMoney = payChannel.getNeedPayMoneyString();
        rvPayWay = findViewById(R.id.rv_pay_way);
        cbBalance = findViewById(R.id.cb_balance);
        cbCredit = findViewById(R.id.cb_credit);
        tvPay = findViewById(R.id.tv_pay);
        rvPayWay.setLayoutManager(new LinearLayoutManager(activity));
        adapter.bindToRecyclerView(rvPayWay);
        adapter.setOnItemClickListener((a, view, position) -> onWayClicked(adapter.getItem(position)));
        findViewById(R.id.iv_close).setOnClickListener(v -> cancel());
        // Both the close icon's cancel() and any other cancel of the dialog land here.
        setOnCancelListener(d -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
        // Pay requires a chosen way: with none it shows a toast and stops, and with a null
        // payCallback the tap does nothing. The balance and credit boxes are not passed on;
        // callers read them through the getters below.
        tvPay.setOnClickListener(v -> {
            PayWay way = getChosen();
            if (way == null) {
                ToastUtils.INSTANCE.showToast(activity, "请选择支付方式");
                return;
            }
            if (payCallback != null) {
                payCallback.onPay(way.getCode(), way.getName());
            }
        });
        // bind must come after the lookups above, since it writes to cbBalance, cbCredit and the
        // adapter.
        bind();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay_way_layout;
    }

    /** The views are wired on construction, so callers may set tips before show(). */
    @Override
    public void initView() {
    }

    /**
     * Sets every view from payChannel, so it can run again after refresh. Each box shows only when
     * its available amount is above zero, and it starts ticked only when its auto-use flag is
     * exactly "yes". For example, getAvailableMoney() of 0 hides the balance box. The rows are
     * cleared before adding, so repeated binds never duplicate them, and a null channel list
     * leaves the list empty.
     */
    private void bind() {
        ((TextView) findViewById(R.id.tv_need_pay)).setText(
                nonNull(payChannel.getNeedPayMoneyLabel()) + nonNull(payChannel.getNeedPayMoneyString()));
        cbBalance.setVisibility(payChannel.getAvailableMoney() > 0 ? View.VISIBLE : View.GONE);
        cbBalance.setText(nonNull(payChannel.getAvailableMoneyLabel()) + nonNull(payChannel.getBalancePayMoneyString()));
        cbBalance.setChecked("yes".equals(payChannel.isAutoUseBalance()));
        cbCredit.setVisibility(payChannel.getAvailableCreditMoney() > 0 ? View.VISIBLE : View.GONE);
        cbCredit.setText(nonNull(payChannel.getAvailableCreditMoneyLabel()) + nonNull(payChannel.getCreditPayMoneyString()));
        cbCredit.setChecked("yes".equals(payChannel.isAutoUseCredit()));
        adapter.getData().clear();
        if (payChannel.getChannel() != null) {
            adapter.addData(payChannel.getChannel());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a null label or amount from appearing as the text "null" in bind's string
     * concatenations.
     */
    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * A row coded "key", or one whose allow is exactly 0, is never chosen: it opens its jump and
     * the current choice stays. A null allow counts as allowed, and the null check comes first
     * because comparing the boxed allow with 0 unboxes it. Otherwise the tapped row, matched by
     * identity, gets "1" and every other row "0".
     */
    private void onWayClicked(PayWay way) {
        if ("key".equals(way.getCode()) || (way.getAllow() != null && way.getAllow() == 0)) {
            WebJumpUtils.Companion.openJumpUrl(activity, way.getJumpKey(), way.getJumpUrl());
            return;
        }
        for (PayWay other : adapter.getData()) {
            other.setChoose(other == way ? "1" : "0");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first row marked "1" that is not the "key" row, or null. Rows keep whatever
     * choose value they were bound with, so a choice can exist before any tap; if several rows are
     * marked, the first one wins.
     */
    private PayWay getChosen() {
        for (PayWay way : adapter.getData()) {
            if ("1".equals(way.getChoose()) && !"key".equals(way.getCode())) {
                return way;
            }
        }
        return null;
    }

    /** Reloads the ways (after a bank card is bound) with the order the channel was stamped with. */
    public void refresh() {
        // Only non-empty channel fields are sent, so an unset coupon or address is left out of the
        // request rather than sent blank.
        HashMap<String, String> params = new HashMap<>();
        putIfSet(params, "orderType", payChannel.getPayType());
        putIfSet(params, "orderNo", payChannel.getOrderNo());
        putIfSet(params, "hongbaoId", payChannel.getHongbaoId());
        putIfSet(params, "couponId", payChannel.getJuanId());
        putIfSet(params, "otherIds", payChannel.getGoosId());
        putIfSet(params, "nums", payChannel.getNum());
        putIfSet(params, "pinAmount", payChannel.getPinAmount());
        putIfSet(params, "point", payChannel.getPoint());
        putIfSet(params, "addressId", payChannel.getAddressId());
        HttpUtil.getData("assets/getPaymentChannel", params, PayChannel.class).subscribe(new HttpObserver<PayChannel>() {
            @Override
            public void onNext(PayChannel fresh) {
                // Of the reply only the way list is kept; amounts, labels and flags stay those of
                // the original channel, and bind resets the choice to what the fresh rows carry.
                payChannel.setChannel(fresh.getChannel());
                bind();
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into the text "null" instead of failing.
                ToastUtils.INSTANCE.showToast(activity, String.valueOf(e.getMessage()));
            }
        });
    }

    private static void putIfSet(HashMap<String, String> params, String key, String value) {
        // TextUtils.isEmpty treats null and "" alike, so both skip the key.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public CloseListener getCloseListener() {
        return closeListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public BfFullOrderModel getOrderModel() {
        return orderModel;
    }

    public void setOrderModel(BfFullOrderModel orderModel) {
        this.orderModel = orderModel;
    }

    public String getNeedPayMoney() {
        return needPayMoney;
    }

    public void setNeedPayMoney(String needPayMoney) {
        this.needPayMoney = needPayMoney;
    }

    /**
     * Affects only the pay button; the rows and boxes stay usable.
     */
    public void setPayButtonEnabled(boolean enabled) {
        tvPay.setEnabled(enabled);
    }

    public void setTips(boolean show, String tips) {
        TextView tvTips = findViewById(R.id.tv_tips);
        tvTips.setVisibility(show ? View.VISIBLE : View.GONE);
        tvTips.setText(tips);
    }

    /** The chosen way's code: the bank card (or channel) id the recharge is made with. */
    public String getPayCode() {
        // Returns an empty string when nothing is chosen, whereas getPayName returns null.
        PayWay way = getChosen();
        return way == null ? "" : way.getCode();
    }

    public String getPayName() {
        PayWay way = getChosen();
        return way == null ? null : way.getName();
    }

    /** The chosen way's icon as loaded in its row, or null before it is loaded. */
    public Bitmap getBitmap() {
        PayWay way = getChosen();
        if (way == null) {
            return null;
        }
        // The instanceof checks below make a missing icon view, or a drawable that is not a
        // bitmap, give null.
        View icon = adapter.getViewByPosition(adapter.getData().indexOf(way), R.id.iv_pay_icon);
        Drawable drawable = icon instanceof ImageView ? ((ImageView) icon).getDrawable() : null;
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public boolean getBalanceChecked() {
        // A hidden box counts as unticked even when checked; for example, a box bound ticked while
        // the available money is 0.
        return cbBalance.getVisibility() == View.VISIBLE && cbBalance.isChecked();
    }

    public String getBalanceCheckedString() {
        return getBalanceChecked() ? "yes" : "no";
    }

    public String getBalanceAmount() {
        // Returns the channel's balance amount string only when the box is shown and ticked; a
        // hidden or unticked box gives "0".
        return getBalanceChecked() ? nonNull(payChannel.getBalancePayMoneyString()) : "0";
    }

    public boolean getCreditChecked() {
        return cbCredit.getVisibility() == View.VISIBLE && cbCredit.isChecked();
    }

    public String getCreditCheckedString() {
        return getCreditChecked() ? "yes" : "no";
    }

    public String getCreditAmount() {
        // Same rule as the balance: "0" unless the credit box is shown and ticked.
        return getCreditChecked() ? nonNull(payChannel.getCreditPayMoneyString()) : "0";
    }
}
