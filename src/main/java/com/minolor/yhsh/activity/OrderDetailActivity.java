/*
 * Loads one order from the server by the id under "orderid" (0 if missing), shows it, and offers
 * the actions its status allows. show stores the order in a field that onClick and the changed
 * callback read, so no button acts before the first load has succeeded. Cancel and delete share
 * the changed callback, which broadcasts notify_user_order_changed and then either redraws from
 * the reply or closes the screen.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.OrderGoodsInfo;
import com.minolor.yhsh.bean.OrderInfo;
import com.minolor.yhsh.bean.OrderPayInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;
import com.xn.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单详情: the order of "orderid"; an unpaid order can be paid or cancelled, an ended one deleted.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last order shown; null until getOrder succeeds.
     */
    private OrderInfo order;
    private Button btnPay;
    private Button btnCancel;
    private Button btnDel;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_orderdetail);
        setNavTitle("订单详情");
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnPay.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showContainerProgress();
        ApiClient.getOrder(getIntent().getIntExtra("orderid", 0), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissContainerProgress();
                show((OrderInfo) obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                dismissContainerProgress();
                ToastUtil.showShort(context, msg);
            }
        });
    }

    private void show(OrderInfo info) {
        order = info;
        text(R.id.tv_orderno, info.orderno);
        // stat is used as an index into MyOrderActivity.OrderStatus, so it must lie within that
        // array.
        text(R.id.tv_status, MyOrderActivity.OrderStatus[info.stat]);
        // createtime is in seconds; times 1000 gives the milliseconds Date takes, formatted in the
        // device's time zone.
        text(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.createtime * 1000)));
        text(R.id.tv_shop, info.shop != null ? info.shop.name : "");
        // Dispatch type 1, or no address, shows pick-up at the store; otherwise receiver name and
        // mdn, then city, district, map place and detail run together.
        text(R.id.tv_address, info.dispatchtype == 1 || info.addr == null ? "到店自提" : info.addr.name + " " + info.addr.mdn + " "
                + info.addr.city + info.addr.district + info.addr.addrmap + info.addr.addrdes);
        // Paid is the sum of the money of every payment record: records of 500 and 300 give 800,
        // shown next to the total of goods and postage.
        int paid = 0;
        if (info.pay != null) {
            for (OrderPayInfo p : info.pay) {
                paid += p.money;
            }
        }
        text(R.id.tv_money, "¥" + AppUtil.formatPrice(info.paytotal + info.paypostage) + " 已付：¥" + AppUtil.formatPrice(paid));
        LinearLayout goods = (LinearLayout) findViewById(R.id.ll_goods);
        // Cleared first, as show runs again after a cancel and would otherwise list the goods
        // twice.
        goods.removeAllViews();
        if (info.goodslist != null) {
            for (OrderGoodsInfo g : info.goodslist) {
                TextView tv = new TextView(this);
                tv.setText(g.goods.name + "  x" + g.num + "  ¥" + AppUtil.formatPrice(g.payprice));
                goods.addView(tv);
            }
        }
        // Pay only for an unpaid order (stat 1) with an online amount; cancel for any unpaid
        // order; delete for stat 5 to 7.
        btnPay.setVisibility(info.stat == 1 && info.payonline > 0 ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(info.stat == 1 ? View.VISIBLE : View.GONE);
        btnDel.setVisibility(info.stat >= 5 && info.stat <= 7 ? View.VISIBLE : View.GONE);
    }

    private void text(int id, String s) {
        ((TextView) findViewById(id)).setText(s);
    }

    private final AsyncCallback changed = new AsyncCallback() {
        @Override
        public void onSuccess(Object obj) {
            sendBroadcast(new Intent("notify_user_order_changed"));
            // a cancel (only an unpaid order has it) shows the order cancelled; a delete, whose
            // reply is the removed order, leaves the screen
            if (order.stat == 1) {
                show((OrderInfo) obj);
            } else {
                finish();
            }
        }

        @Override
        public void onFail(int ret, String msg) {
            ToastUtil.showShort(context, msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Paying happens on OrderPayActivity, which gets the whole order object under
                // "order".
                startActivity(new Intent(this, OrderPayActivity.class).putExtra("order", order));
                break;
            case R.id.btn_cancel:
                ApiClient.cancelOrder(order.id, changed);
                break;
            case R.id.btn_del:
                ApiClient.delOrder(order.id, changed);
                break;
        }
    }
}
