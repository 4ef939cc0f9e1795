/*
 * Lets the user pick one discount from the list passed in the launching intent. initView reads the
 * "discounts" list, the current "curDiscount" and the caller's index "i" from the extras. The
 * inner adapter marks the row whose id matches the current discount. A tap returns the chosen
 * discount with the same index as the activity result and closes the screen.
 */
package com.minolor.yhsh.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.TempOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity{

    private ArrayList<TempOrderInfo.Discount> disCounts;
    private TempOrderInfo.Discount curDiscount;
    private ListView mListView;
    /**
     * Caller-supplied index, echoed back unchanged with the result; -1 when the extra is absent.
     */
    private int i;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_coupon);
            setNavTitle("优惠活动");
            mListView = (ListView) findViewById(R.id.lv_listview);
            disCounts = (ArrayList<TempOrderInfo.Discount>) getIntent().getSerializableExtra("discounts");
            // curDiscount must be present, since getView reads its id for every row.
            curDiscount = (TempOrderInfo.Discount) getIntent().getSerializableExtra("curDiscount");
            i = getIntent().getIntExtra("i",-1);
    }

    @Override
    protected void initData() {
        DiscountAdapter discountAdapter = new DiscountAdapter(context, disCounts, mListView);
        mListView.setAdapter(discountAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                //返回选中的优惠和传入的位置i
                Intent intent = new Intent();
                TempOrderInfo.Discount discount = disCounts.get(position);
                intent.putExtra("discount", discount);
                intent.putExtra("i", i);
                // Uses result code 1, not RESULT_OK (-1), so the caller must test for 1 to accept
                // the choice.
                CouponActivity.this.setResult(1, intent);
                CouponActivity.this.finish();
            }
        });
    }

    public class DiscountAdapter extends MyBaseAdapter {

        @SuppressWarnings("unchecked")
        public DiscountAdapter(Context context, @SuppressWarnings("rawtypes") List list, Object view) {
            super(context, list, view);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MyApplication.getAppContext(),R.layout.activity_coupon_item, null);
                holder = new ViewHolder();

                holder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);      //选中标记
                holder.tv_coupontips = (TextView) convertView.findViewById(R.id.tv_coupontips);     //优惠标签
                holder.tv_coupondes = (TextView) convertView.findViewById(R.id.tv_coupondes);     //优惠详细描述
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row shows the checked image when its discount id equals the current discount's id;
            // the test depends only on position, so every pass of the loop sets the same image.
            for (int i = 0; i < disCounts.size(); i++) {
                if(disCounts.get(position).id == curDiscount.id){
                    holder.iv_coupon.setImageResource(R.drawable.chk_yes);
                } else {
                    holder.iv_coupon.setImageResource(R.drawable.chk_no);
                }
            }

            if(disCounts.get(position).id == 0){
                //id为0表示不使用优惠
                holder.tv_coupontips.setText("不使用优惠券");
                // The no-discount row uses black text and other rows use red;
                // Context.getColor(int) needs API level 23 or later.
                holder.tv_coupontips.setTextColor(CouponActivity.this.getColor(R.color.black));
            } else {
                holder.tv_coupontips.setText(disCounts.get(position).name);
                holder.tv_coupontips.setTextColor(CouponActivity.this.getColor(R.color.red));
            }
            // The description line is set for every row, including the no-discount one.
            holder.tv_coupondes.setText(disCounts.get(position).mark);
            return convertView;
        }

        /**
         * Holds the row's views on the recycled convertView, so findViewById runs only when a row
         * is first inflated.
         */
        class ViewHolder {
            public ImageView iv_coupon;
            public TextView tv_coupontips;
            public TextView tv_coupondes;
        }
    }

}
