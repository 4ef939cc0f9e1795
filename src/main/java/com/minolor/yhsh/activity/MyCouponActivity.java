/*
 * Shows the user's coupons in one list, fetched by a single ApiClient.getCoupons(0, ...) request.
 * initView inflates the layout, shows the container progress and looks up the list and the
 * empty-state text. initData then binds the adapter to couponInfoList and starts the request, so
 * it depends on initView having run first. On success the shared list is refilled in place and the
 * adapter notified. An empty or null result swaps the list for the empty text, and a failure only
 * hides the progress and shows the message.
 */
package com.minolor.yhsh.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.CouponInfo;
import com.minolor.yhsh.bean.CouponList;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 我的优惠券界面
 */
public class MyCouponActivity extends BaseActivity {
	private ListView mCoupon;
	private TextView mNoCoupon;
	private MyCouponListViewAdapter couponListViewAdapter;
	/**
	 * Shared with the adapter by reference, so updates must change this list's contents rather
	 * than replace the list object.
	 */
	ArrayList<CouponInfo> couponInfoList = new ArrayList<CouponInfo>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_coupon);
		showContainerProgress();
		setNavTitle("我的优惠券");
		mCoupon = (ListView) findViewById(R.id.lv_coupon);
		mNoCoupon = (TextView) findViewById(R.id.tv_nocoupon);
	}

	@Override
	protected void initData() {
		couponListViewAdapter = new MyCouponListViewAdapter(context,
				couponInfoList);
		mCoupon.setAdapter(couponListViewAdapter);
		ApiClient.getCoupons(0, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// The progress shown in initView is dismissed on both success and failure.
				dismissContainerProgress();
				CouponList couponInfo = (CouponList) obj;
				List<CouponInfo> values = couponInfo.values;
				// 判断是否存在优惠券
				if (values != null && values.size() > 0) {
					mNoCoupon.setVisibility(View.GONE);
					mCoupon.setVisibility(View.VISIBLE);

					// Clearing before adding keeps the adapter's rows equal to the latest
					// response, with no duplicates if the callback runs again.
					couponInfoList.clear();
					couponInfoList.addAll(values);
					couponListViewAdapter.notifyDataSetChanged();
				} else {
					// 不存在优惠券的时候
					mCoupon.setVisibility(View.GONE);
					mNoCoupon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				dismissContainerProgress();
				showTextToast(msg);
			}
		});
	}

	/**
	 * 优惠券的视图Holder
	 */
	class ViewHolder {
		public TextView tv_coupon_type;
		public TextView tv_coupon_money;
		public TextView tv_coupon_title;
		public TextView tv_coupon_content;
	}

	/**
	 * 优惠券的适配器
	 */
	class MyCouponListViewAdapter extends MyBaseAdapter<CouponInfo, ListView> {

		public MyCouponListViewAdapter(Context context, List<CouponInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view gets its four TextViews cached in a ViewHolder tag,
			// and a reused view reads them back from the tag.
			if (convertView == null) {
				convertView = View.inflate(MyApplication.getAppContext(),
						R.layout.activity_mycoupon_item, null);
				holder = new ViewHolder();
				holder.tv_coupon_type = (TextView) convertView
						.findViewById(R.id.tv_coupon_type);
				holder.tv_coupon_money = (TextView) convertView
						.findViewById(R.id.tv_coupon_money);
				holder.tv_coupon_title = (TextView) convertView
						.findViewById(R.id.tv_coupon_title);
				holder.tv_coupon_content = (TextView) convertView
						.findViewById(R.id.tv_coupon_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CouponInfo couponInfo = list.get(position);
			// 得到优惠券的类型
			switch (couponInfo.distype) {
			case 1: // 打折券
				holder.tv_coupon_type.setText("打折券");
				break;
			case 2: // 代金券
				holder.tv_coupon_type.setText("代金券");
				break;
			case 3: // 包邮券
				holder.tv_coupon_type.setText("包邮券");
				break;
			case 4: // 赠品
				holder.tv_coupon_type.setText("赠品");
				break;
			case 5: // 赠券
				holder.tv_coupon_type.setText("赠券");
				break;
			default:
				break;
			}
			// A zero or negative face value clears the text, so a recycled row does not keep the
			// previous coupon's amount.
			if (couponInfo.discountmoney > 0) {
				holder.tv_coupon_money.setText("¥"
						+ AppUtil.formatPrice(couponInfo.discountmoney)); // 优惠券面值
			} else {
				holder.tv_coupon_money.setText("");
			}
			holder.tv_coupon_title.setText(couponInfo.name);
			holder.tv_coupon_content.setText(couponInfo.des);
			return convertView;
		}
	}
}
