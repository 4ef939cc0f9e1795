/*
 * Confirmation screen shown after an order is paid. It reads the order and payment code from the
 * launching intent and shows the order number, the total and a provider icon. It offers two exits.
 * initView binds the views and listeners, and initData then fills those views, so it relies on
 * initView having run first. Both exits start another screen and finish this one, so going back
 * does not return here.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.OrderInfo;
import com.xn.util.AppUtil;

public class OrderSuccessActicity extends BaseActivity implements View.OnClickListener {

    private TextView mGoShopping,mLookOrder,mOrderNumber,mPrice,mTips; 
    private RelativeLayout mRlPayType;
    private ImageView mPayIcon;
    private OrderInfo order;
    private int dispatchtype;
    private int paytype;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_ordersuccess);
        setNavTitle("订单提交成功");
        mOrderNumber = (TextView) findViewById(R.id.tv_ordernumber);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mGoShopping = (TextView) findViewById(R.id.tv_goshopping);
        mLookOrder = (TextView) findViewById(R.id.tv_lookorder);
        mPayIcon = (ImageView) findViewById(R.id.iv_payicon);
        mTips = (TextView) findViewById(R.id.tv_pickup_tips);
        mRlPayType = (RelativeLayout) findViewById(R.id.pay_type);
        mGoShopping.setOnClickListener(this);
        mLookOrder.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The order extra must be present, because its fields are read right away below.
        order = (OrderInfo) intent.getSerializableExtra("order");
        dispatchtype = order.dispatchtype;
        paytype = intent.getIntExtra("paytype", 0);
        
        int transport = order.paypostage;
        // Shows total plus postage without subtracting earlier partial payments; for 5000 + 500 it
        // passes 5500 to AppUtil.formatPrice.
        int total = order.paytotal + transport;
        String formatPrice = AppUtil.formatPrice(total);
        mPrice.setText("¥" + formatPrice);
        mOrderNumber.setText(order.orderno + "");
        if (order.dispatchtype == 1) {
            //自提
            mTips.setVisibility(View.VISIBLE);
        }
        initPayIcon();
    }

    /**
     * Picks the icon from paytype, which is 0 when the extra is absent. A code that matches none
     * of the OrderActivity constants and is not 6 hides the whole pay-type row.
     */
    private void initPayIcon() {
        switch (paytype) {
        case OrderActivity.CASH:
            mPayIcon.setImageResource(R.drawable.cash_icon);
            break;
        case OrderActivity.WeChat:
            mPayIcon.setImageResource(R.drawable.wx_icon);
            break;
        case OrderActivity.Alipay:
            mPayIcon.setImageResource(R.drawable.alipay_icon);
            break;
        case OrderActivity.Account:
            mPayIcon.setImageResource(R.drawable.account_icon);
            break;
        case 6:
            mPayIcon.setImageResource(R.drawable.easepay_icon);
            break;

        default:
            mRlPayType.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) { 
        switch (v.getId()) {
        case R.id.tv_goshopping:
            //回到首页去购物
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("isGoShopping", true);
            startActivity(mainIntent);
            finish();
            break;
        case R.id.tv_lookorder:
            //查看我的订单(根据order ID)
            int orderId = order.id;
            Intent intent = new Intent(context, OrderDetailActivity.class);
            // Order detail is keyed by the integer order id under the extra name orderid, not by
            // the order number shown on this screen.
            intent.putExtra("orderid", orderId);
            startActivity(intent);
            finish();
            break;

        default:
            break;
        }
    }
}
