/*
 * Shows the user's orders in four swipeable tabs. Each tab has its own list, pull-to-refresh
 * frame, empty-state layout and adapter, and these sit at the same index in parallel lists.
 * Loading is keyed by tab index: loadData fetches a page for whichever tab is current when it is
 * called, using that tab's lastids entry as the paging cursor and a per-tab loaddings flag.
 * Pull-to-refresh, the auto-load footer, switching to a tab not yet loaded and an order-changed
 * broadcast all lead into loadData. Row taps and pay-button taps come back to the activity's
 * onClick, which tells them apart by the view's tag.
 */
package com.minolor.yhsh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.OrderGoodsInfo;
import com.minolor.yhsh.bean.OrderInfo;
import com.minolor.yhsh.bean.OrderList;
import com.minolor.yhsh.utils.AsyncCallback;
import com.xn.util.AppUtil;
import com.xn.util.image.XnImageView;
import com.xn.util.widget.AutoloadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 我的订单 **/
@SuppressLint("InflateParams")
public class MyOrderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The position of each label is the tab index used for every per-tab list below and passed to
	 * ApiClient.getOrders.
	 */
	String[] TabNames = new String[] { "全部", "待付款", "待收货", "已完成" };
	/**
	 * Indexed directly by OrderInfo.stat in getView, so stat must lie within 0..8; entry 0 is
	 * blank.
	 */
	static String[] OrderStatus = { "", "待支付", "待收货", "待配送", "配送中", "已完成",
			"已取消", "已关闭", "等待自提" };

	ViewPager pager;
	/**
	 * Entry i of each of these per-tab lists belongs to tab i.
	 */
	List<View> tabtitles = new ArrayList<View>();
	List<View> tabpages = new ArrayList<View>();
	List<AutoloadListView> listviews = new ArrayList<AutoloadListView>();
	/**
	 * During the setup loop these three hold only the page being built; the per-tab copies are
	 * kept in ptrs, lls and goshoppings.
	 */
	private PtrClassicFrameLayout ptr;
	private LinearLayout mNoGoods;
	private Button mGoShopping;
	List<PtrClassicFrameLayout> ptrs = new ArrayList<PtrClassicFrameLayout>();
	List<LinearLayout> lls = new ArrayList<LinearLayout>();
	List<Button> goshoppings = new ArrayList<Button>();

	/**
	 * Per-tab order data: replaced on reload, appended on load-more, and shared by reference with
	 * that tab's adapter through setData.
	 */
	List<List<OrderInfo>> ds;
	/**
	 * Per-tab paging cursor: -1 means never loaded, 0 means reloaded but the page was empty,
	 * otherwise it is the id of the last order received and the start point for the next page.
	 */
	List<Integer> lastids;
	List<OrderItemViewAdapter> adps = new ArrayList<OrderItemViewAdapter>();
	/**
	 * 1 while a request for that tab is pending, 0 otherwise.
	 */
	List<Integer> loaddings = new ArrayList<Integer>();
	/**
	 * Read by loadData at call time, so every load targets the tab visible at that moment.
	 */
	int curidx;

	SimpleDateFormat sdf;

	AutoloadListView.AutoloadListener loadListener;
    BroadcastReceiver orderChangedreceiver;
    
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initView() {
		setContentView(R.layout.activity_myorder);
		setNavTitle("我的订单");

		ds = new ArrayList<List<OrderInfo>>();
		lastids = new ArrayList<Integer>();
		curidx = 0;

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The list footer asks for more, which appends the next page to the current tab.
		loadListener = new AutoloadListView.AutoloadListener() {
			@Override
			public void loadMore() {
				loadData(false);
			}
		};

		//订单状态发生变化
        orderChangedreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				// Resetting every cursor makes other tabs reload when next selected, since
				// onPageSelected sees -1, but only the current tab is fetched now.
				for (int i = 0; i < TabNames.length; i++) {
					lastids.set(i, -1);
				}
				loadData(true);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notify_user_order_changed");
        // Only intents with this action reach the receiver; it is unregistered in onDestroy.
        registerReceiver(orderChangedreceiver, intentFilter);

        
		// The cursor and loading flag are seeded for each tab before any path can call loadData.
		for (int i = 0; i < TabNames.length; i++) {
			ds.add(new ArrayList<OrderInfo>());
			lastids.add(-1);
			loaddings.add(0);

			String tabname = TabNames[i];
			// Title views are found by resource name tabname0 to tabname3, so the layout must
			// define one per TabNames entry.
			TextView tabv = (TextView) findViewById(AppUtil.getIdByReflection(
					"id", "tabname" + i));
			// The tag carries the tab index that the click handler passes to the pager.
			tabv.setTag(i);
			tabv.setText(tabname);
			tabv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem((Integer) v.getTag(), true);
				}
			});
			tabtitles.add(tabv);

			// Inflated without a parent; OrderViewAdapter attaches the page when the pager asks
			// for it.
			View v = LayoutInflater.from(this).inflate(
					R.layout.myorder_list_pager, null);
			AutoloadListView listview = (AutoloadListView) v
					.findViewById(R.id.list_myorder_datas);
			ptr = (PtrClassicFrameLayout) v.findViewById(R.id.list_myorder_ptr);
			mNoGoods = (LinearLayout) v.findViewById(R.id.ll_nogoods);
			mGoShopping = (Button) v.findViewById(R.id.btn_goshopping);
			ptr.setLastUpdateTimeRelateObject(this);
			
			OrderItemViewAdapter adp = new OrderItemViewAdapter(this);
			listview.setAdapter(adp);
			adps.add(adp);
			listview.setOnLoadingListener(loadListener);
			listview.setOnItemClickListener(this);

			tabpages.add(v);
			lls.add(mNoGoods);
			ptrs.add(ptr);
			goshoppings.add(mGoShopping);
			listviews.add(listview);
			
			//下拉刷新
			ptr.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Only the visible page can be pulled, so curidx is this tab; the -1 cursor
					// requests the first page and reload replaces its data.
					lastids.set(curidx, -1);
					loadData(true);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame,
							content, header);
				}
			});
		}

		// The pager is set up after the loop because its adapter reads tabpages.
		pager = (ViewPager) findViewById(R.id.pager);
		PagerAdapter adapter = new OrderViewAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Clears the highlight from the old tab before curidx moves to the new one.
				TextView v = (TextView) tabtitles.get(curidx);
				v.setTextColor(getResources()
						.getColor(R.color.content_title_color));
				v.setCompoundDrawables(null, null, null, null);
				
				curidx = arg0;
				
				v = (TextView) tabtitles.get(curidx);
				v.setTextColor(getResources().getColor(R.color.highlight_color));
				Drawable bottomDrawable = getResources().getDrawable(R.drawable.shape_app_line_red);
		        // setCompoundDrawables draws only drawables whose bounds are set, hence the
		        // explicit bounds from the minimum size.
		        bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
	        	v.setCompoundDrawables(null, null, null, bottomDrawable);
				
				// 该页尚未加载过时加载第一页
				if (-1 == lastids.get(curidx)) {
					loadData(true);
				}
			}
		});
	}

	@Override
	protected void initData() {
		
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
	protected void onDestroy() {
		super.onDestroy();
	    unregisterReceiver(orderChangedreceiver);
	}

	public void loadData(final boolean reload) {
		// Captures the tab so the callback updates the tab that made the request even if the user
		// has switched since.
		final int idx = curidx;
		// A request for a tab that already has one pending is dropped, not queued.
		if (loaddings.get(idx) <= 0) {
			loaddings.set(idx, 1);
			ApiClient.getOrders(idx, lastids.get(idx),
					new AsyncCallback() {
						@Override
						public void onSuccess(Object obj) {
							loaddings.set(idx, 0);
							if (obj != null && obj instanceof OrderList) {
								OrderList odrs = (OrderList) obj;
								// a reply without a list counts as an empty page
								if (odrs.values == null) {
									odrs.values = new ArrayList<OrderInfo>();
								}
								AutoloadListView listview = listviews.get(idx);
								listview.removeFootView();
								if (reload) {
									ds.set(idx, odrs.values);
									// A cursor of 0 marks the tab as loaded even when the page is
									// empty; it is overwritten below when the page has orders.
									lastids.set(idx, 0);
								} else {
									// Appends the next page.
									ds.get(idx).addAll(odrs.values);
								}
								// For example, a page whose last order has id 5321 sets the cursor
								// to 5321 for the next load-more; an empty page shows the no-data
								// footer and leaves the cursor as it was.
								if (odrs.values != null && odrs.values.size() > 0) {
									OrderInfo order = odrs.values.get(odrs.values.size() - 1);
									lastids.set(idx, order.id);
									listview.finishFootView();
								} else {
									listview.noDataFootView();
								}
								
								OrderItemViewAdapter adp = adps.get(idx);
								adp.setData(ds.get(idx));
								adp.notifyDataSetChanged();
								

								PtrClassicFrameLayout ptr = ptrs.get(idx);
								// Ends the refresh animation whether or not this load came from a
								// pull.
								ptr.refreshComplete();
								
								LinearLayout noGoods = lls.get(idx);
								// The empty state depends on the whole tab list, not just the page
								// just received.
								if (ds.get(idx) != null && ds.get(idx).size() <= 0) {
									noGoods.setVisibility(View.VISIBLE);
								}else {
									noGoods.setVisibility(View.GONE);
								}
								
								Button goshopping = goshoppings.get(idx);
								// Reattached on each successful load; opens the main screen with
								// isGoShopping set and closes this one.
								goshopping.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent mainIntent = new Intent(context, MainActivity.class);
										mainIntent.putExtra("isGoShopping", true);
										startActivity(mainIntent);
										finish();
									}
								});
							}
						}

						@Override
						public void onFail(int ret, String msg) {
							// On failure only the flag and spinner are reset; data, cursor and
							// footer stay, so a retry repeats the same request.
							loaddings.set(idx, 0);
							PtrClassicFrameLayout ptr = ptrs.get(idx);
							ptr.refreshComplete();
						}
					});
		}
	}

	/**
	 * Row taps are handled instead by onClick, which getView sets on each row view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Serves the pages built in initView: instantiateItem adds the stored view, destroyItem
	 * removes it, and views match their keys by identity.
	 */
	public class OrderViewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return TabNames.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(tabpages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(tabpages.get(position));
			return tabpages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TabNames[position];
		}
	}

	public class OrderItemViewAdapter extends BaseAdapter {
		Activity mActivity;
		LayoutInflater mlayoutInflater;
		List<OrderInfo> items;

		public OrderItemViewAdapter(Context context) {
			mActivity = (Activity) context;
			mlayoutInflater = mActivity.getLayoutInflater();
			items = new ArrayList<OrderInfo>();
		}

		/**
		 * Keeps the caller's list rather than a copy; the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setData(List<OrderInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and bound once; its holder becomes the row tag, and both the
			// row and its pay button send clicks to the activity's onClick.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mlayoutInflater.inflate(
						R.layout.myorder_list_item, null);
				
				holder.goods_icon1 = (XnImageView)convertView.findViewById(R.id.goods_icon1);
				holder.goods_icon2 = (XnImageView)convertView.findViewById(R.id.goods_icon2);
				holder.goods_icon3 = (XnImageView)convertView.findViewById(R.id.goods_icon3);
				holder.goods_icon4 = (XnImageView)convertView.findViewById(R.id.goods_icon4);
				holder.txt_shop = (TextView)convertView.findViewById(R.id.txt_shop);
				holder.txt_status = (TextView)convertView.findViewById(R.id.txt_status);
				holder.txt_ordertime = (TextView)convertView.findViewById(R.id.txt_ordertime);
				holder.txt_ordermoney = (TextView)convertView.findViewById(R.id.txt_ordermoney);
				holder.txt_goodsnum = (TextView)convertView.findViewById(R.id.txt_goodsnum);
				holder.btn_pay = (Button)convertView.findViewById(R.id.btn_pay);
				
				convertView.setTag(holder);
				holder.btn_pay.setOnClickListener(MyOrderActivity.this);
				convertView.setOnClickListener(MyOrderActivity.this);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderInfo item = items.get(position);
			
			if (null!=item.shop) {
				holder.txt_shop.setText(item.shop.name);
			}else {
				holder.txt_shop.setText("");
			}
			holder.txt_status.setText(OrderStatus[item.stat]);
			// createtime is treated as seconds and scaled to milliseconds for Date.
			holder.txt_ordertime.setText(sdf.format(new Date((long)item.createtime * 1000)));
			// Amounts are in cents: paytotal 1250 plus paypostage 500 gives 17.50.
			holder.txt_ordermoney.setText(String.format("应付金额：¥ %.2f", (item.paytotal+item.paypostage)/100.0));
			
			int nums = 0;
			for (int i = 0; i < item.goodslist.size(); i++) {
				OrderGoodsInfo ogi = item.goodslist.get(i);
				nums += ogi.num;
			}
			holder.txt_goodsnum.setText("共" + nums + "件");
			
			// Shown only for orders awaiting payment with payonline above 0; the tag adds 100000
			// to the position so onClick can tell a pay tap from a row tap.
			if (item.stat==OrderInfo.OrderStat.WaitPay.ordinal()&&item.payonline>0) {
				holder.btn_pay.setVisibility(View.VISIBLE);
				holder.btn_pay.setTag(100000 + position);
			}else {
				holder.btn_pay.setVisibility(View.GONE);
			}
			
			try {
				// All icons are hidden first because recycled rows keep old images; each of the
				// first four goods is then shown in turn, and the first missing item throws, so
				// the catch leaves the rest hidden. With two goods, icons 1 and 2 show.
				holder.goods_icon1.setVisibility(View.INVISIBLE);
				holder.goods_icon2.setVisibility(View.INVISIBLE);
				holder.goods_icon3.setVisibility(View.INVISIBLE);
				holder.goods_icon4.setVisibility(View.INVISIBLE);
				
				holder.goods_icon1.setImageUrl(item.goodslist.get(0).goods.imgs.get(0));
				holder.goods_icon1.setVisibility(View.VISIBLE);
				
				holder.goods_icon2.setImageUrl(item.goodslist.get(1).goods.imgs.get(0));
				holder.goods_icon2.setVisibility(View.VISIBLE);
				
				holder.goods_icon3.setImageUrl(item.goodslist.get(2).goods.imgs.get(0));
				holder.goods_icon3.setVisibility(View.VISIBLE);
				
				holder.goods_icon4.setImageUrl(item.goodslist.get(3).goods.imgs.get(0));
				holder.goods_icon4.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			
			// Lets onClick find the order for a tapped row.
			holder.position = position;
			return convertView;
		}

		class ViewHolder {
			public XnImageView goods_icon1;
			public XnImageView goods_icon2;
			public XnImageView goods_icon3;
			public XnImageView goods_icon4;
			
			public TextView txt_shop;
			public TextView txt_status;
			public TextView txt_ordertime;
			public TextView txt_ordermoney;
			public TextView txt_goodsnum;
			
			public Button btn_pay;
			public int position;
		}
	}

	/**
	 * A row's tag is its ViewHolder, while a pay button's tag is the offset position; a position
	 * of 100000 or more picks the pay screen. For example, a pay tap on row 3 has tag 100003,
	 * picks order 3 of the current tab and opens OrderPayActivity. A row tap opens
	 * OrderDetailActivity with the order id. If anything throws, such as a missing tag, order
	 * stays null and nothing opens.
	 */
	@Override
	public void onClick(View v) {
		System.err.println(">>>>>click v:" + v);
		OrderInfo order = null;
		int position = 0;
		try {
			if (v.getTag().getClass().equals(OrderItemViewAdapter.ViewHolder.class)) {
				OrderItemViewAdapter.ViewHolder vh = (OrderItemViewAdapter.ViewHolder) v.getTag();
				position = vh.position;
				order = ds.get(curidx).get(position);
			}else {
				// 支付按钮的 tag 为 100000 + 列表位置
				position = Integer.parseInt(""+v.getTag());
				order = ds.get(curidx).get(position-100000);
			}
		} catch (Exception e) {
		}
		if (order != null) {
			if (position >= 100000) {
				Intent intent = new Intent(this, OrderPayActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}else {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderid", order.id);
				startActivity(intent);
			}
		}
	}
}
