/*
 * Detail screen for a single self-service order. initView reads the orderId extra and shows a
 * progress view. initData requests the order with that id, and setData fills the header fields and
 * inflates one row per goods item into mLLView. The id has to be read before initData sends the
 * request.
 */
package com.minolor.yhsh.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.ZOrderBean.ZOrderGoods;
import com.minolor.yhsh.bean.ZOrderBean.ZOrderList;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZOrderDetailActivity extends BaseActivity {
    /**
     * The orderId extra, or 0 when the intent does not carry one.
     */
    private int id;
    private TextView mTvOrderTime, mTvOrderPayType, mTvOrderNum, mTvMoney, mTvShopName;
    private LinearLayout mLLView;

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_zorder_detail);
        showContainerProgress();
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        mTvOrderPayType = (TextView) findViewById(R.id.tv_orderpaytype);
        mTvOrderNum = (TextView) findViewById(R.id.tv_ordernum);
        mTvOrderTime = (TextView) findViewById(R.id.tv_ordertime);
        mTvShopName = (TextView) findViewById(R.id.tv_shopname);
        mLLView = (LinearLayout) findViewById(R.id.ll);

        id = getIntent().getIntExtra("orderId", 0);

        setNavTitle("订单详情");
    }

    @Override
    protected void initData() {
        // Both callbacks dismiss the progress view; a failure shows the message and leaves the
        // fields empty.
        ApiClient.getZOrderDetail(id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissContainerProgress();
                ZOrderList zorder = (ZOrderList) obj;
                setData(zorder);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                dismissContainerProgress();
                showTextToast(msg);
            }
        });
    }

    /**
     * Adds rows to mLLView without removing earlier children, so each call adds another full set
     * of goods rows.
     */
    protected void setData(ZOrderList zorder) {
        List<ZOrderGoods> goodslist = zorder.goodslist;
        // Each goods entry gets a freshly inflated row with its name, unit price, amount and
        // formatted total.
        for (int i = 0; i < goodslist.size(); i++) {
            View view = View.inflate(context, R.layout.activity_zorderdetail_item, null);
            TextView mName, mPrice, mNum, mTotal;
            mName = (TextView) view.findViewById(R.id.name);
            mPrice = (TextView) view.findViewById(R.id.price);
            mNum = (TextView) view.findViewById(R.id.num);
            mTotal = (TextView) view.findViewById(R.id.total);
            ZOrderGoods zOrderGoods = goodslist.get(i);
            mName.setText(zOrderGoods.name);
            mPrice.setText(zOrderGoods.uprice);
            mNum.setText(zOrderGoods.amount);
            mTotal.setText(AppUtil.formatPrice(zOrderGoods.total));
            mLLView.addView(view);
        }

        // The formatted total is followed by the yuan unit.
        mTvMoney.setText(AppUtil.formatPrice(zorder.total) + "元");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTvOrderPayType.setText(zorder.payname);
        mTvOrderNum.setText(zorder.orderno);
        // The cast to long comes before the multiplication, so 1500000000 seconds becomes
        // 1500000000000 ms without int overflow.
        mTvOrderTime.setText(sdf.format(new Date((long) zorder.createtime * 1000)));// 时间戳转意时间显示
        mTvShopName.setText(zorder.shop.name);
    }

}
