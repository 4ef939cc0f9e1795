/*
 * Shows coupons split across three swipeable tabs, each with its own list, empty text, adapter and
 * load state, held in parallel lists indexed by tab position. initView builds all pages up front,
 * wires the tab titles to the ViewPager and loads tab 0. Selecting a page restyles the titles and
 * calls loadData if that tab has not loaded yet. loadData requests coupons for the tab and stores
 * the items, the last item id and the response key, which a tap on that tab's list header opens in
 * WebActivity.
 */
package com.minolor.yhsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.CouponInfo;
import com.minolor.yhsh.bean.CouponList;
import com.minolor.yhsh.utils.AsyncCallback;
import com.xn.util.AppUtil;
import com.xn.util.widget.AutoloadListView;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	AutoloadListView.AutoloadListener loadListener;
	
	ViewPager pager;
	
	/**
	 * The order fixes the tab index used everywhere: 0 unused, 1 used, 2 expired.
	 */
	String[] TabNames = { "未使用", "已使用", "已过期" };
	List<View> tabtitles = new ArrayList<View>();
	List<View> tabpages = new ArrayList<View>();
	List<AutoloadListView> listviews = new ArrayList<AutoloadListView>();
	List<TextView> emptyviews = new ArrayList<TextView>();
	/**
	 * Index of the selected page; loadData reads it to decide which tab to fetch.
	 */
	int curidx = 0;
	
	/**
	 * ds, lastids, markurls, adps and loaddings each get one entry per tab in initView, in the
	 * same order, so index i always refers to tab i.
	 */
	List<List<CouponInfo>> ds = new ArrayList<List<CouponInfo>>();
	/**
	 * -1 means the tab has no loaded data yet; after a non-empty response it holds the id of the
	 * last coupon returned.
	 */
	List<Integer> lastids = new ArrayList<Integer>();
	List<String> markurls = new ArrayList<String>();
	List<ItemAdapter> adps = new ArrayList<ItemAdapter>();
	/**
	 * 1 while a request for that tab is in flight, 0 otherwise.
	 */
	List<Integer> loaddings = new ArrayList<Integer>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mycoupons);
		setNavTitle("优惠券");
		
		// Seeds every per-tab list before any request can start, so later get and set calls by tab
		// index stay in range.
		for (int i = 0; i < TabNames.length; i++) {
			markurls.add(null);
			lastids.add(-1);
			loaddings.add(0);
			ds.add(new ArrayList<CouponInfo>());
			
			String tabname = TabNames[i];
			// Tab titles are found by resource name, "tabname0" to "tabname2", matching the loop
			// index.
			TextView tabv = (TextView) findViewById(AppUtil.getIdByReflection("id", "tabname" + i));
			tabv.setTag(Integer.valueOf(i));
			tabv.setText(tabname);
			tabv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem((Integer) v.getTag(), true);
				}
			});
			tabtitles.add(tabv);
			
			View v = LayoutInflater.from(this).inflate(R.layout.activity_mycoupons_pager, null);
			AutoloadListView listview = (AutoloadListView) v.findViewById(R.id.list);
			TextView emptyv = (TextView) v.findViewById(R.id.tv_empty);
			
			View header = LayoutInflater.from(this).inflate(R.layout.activity_mycoupons_header, null);
			listview.addHeaderView(header);
			// Offset by 1000 so onClick can recognise a header and recover its tab: tab 2's header
			// is tagged 1002.
			header.setTag(Integer.valueOf(i + 1000));
			header.setOnClickListener(this);
			
			View footer = LayoutInflater.from(this).inflate(R.layout.activity_mycoupons_footer, null);
			TextView tv = (TextView) footer.findViewById(R.id.tv_tip);
			if (i == 0) {
				tv.setText("以上是为未使用的优惠券");
			} else if (1 == i) {
				tv.setText("以上是近期已使用的优惠券");
			} else {
				tv.setText("以上是近期已过期的优惠券");
			}
			listview.addFooterView(footer);
			
			ItemAdapter adp = new ItemAdapter(this, i);
			listview.setAdapter(adp);
			adps.add(adp);
			
			listview.setOnLoadingListener(loadListener);
			listview.setOnItemClickListener(this);
			
			listviews.add(listview);
			emptyviews.add(emptyv);
			tabpages.add(v);
		}
		
		pager = (ViewPager)findViewById(R.id.pager);  
        PagerAdapter adapter = new ViewPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curidx = position;
				// Only the selected title gets the highlight colour and red underline; every other
				// title is reset.
				for (int i = 0; i < tabtitles.size(); i++) {
					TextView v = (TextView) tabtitles.get(i);
					if (i == curidx) {
						v.setTextColor(getResources().getColor(R.color.highlight_color));
						Drawable bottomDrawable = getResources().getDrawable(R.drawable.shape_app_line_red);
						bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
						v.setCompoundDrawables(null, null, null, bottomDrawable);
					} else {
						v.setTextColor(getResources().getColor(R.color.content_title_color));
						v.setCompoundDrawables(null, null, null, null);
					}
				}
				
				// 该页尚未加载过时才请求数据
				if (-1 == lastids.get(curidx)) {
					// An empty response leaves lastids at -1, so coming back to that tab requests
					// it again.
					loadData();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        
		loadData();
	}
	
	@Override
	protected void initData() {
	}
	
	public void loadData() {
		// Captured so the callback updates the tab that started the request, even if the user
		// swipes away meanwhile.
		final int idx = curidx;
		// A second call for a tab that is still loading returns without sending another request.
		if (loaddings.get(idx) > 0) {
			return ;
		}
		loaddings.set(idx, 1);
		
		ApiClient.getCoupons(idx + 1, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// The in-flight flag is cleared on both success and failure, so the tab can be
				// requested again.
				loaddings.set(idx, 0);
				CouponList list = (CouponList) obj;
				if (list == null || list.values == null || list.values.size() == 0){
					emptyviews.get(idx).setVisibility(View.VISIBLE);
					listviews.get(idx).setVisibility(View.INVISIBLE);
				} else {
					emptyviews.get(idx).setVisibility(View.INVISIBLE);
					listviews.get(idx).setVisibility(View.VISIBLE);
					
					AutoloadListView listview = listviews.get(idx);
					listview.removeFootView();
					
					ds.set(idx, list.values);
					lastids.set(idx, 0);
					markurls.set(idx, list.key);
					
					// Example: items with ids 7, 9 and 12 leave lastids at 12 for this tab.
					CouponInfo order = list.values.get(list.values.size() - 1);
					lastids.set(idx, order.id);
					
					ItemAdapter adp = adps.get(idx);
					adp.setData(ds.get(idx));
					adp.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFail(int ret, String msg) {
				loaddings.set(idx, 0);
				showTextToast(msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onClick(View v) {
		int tag = 0;
		try {
			// A view without an Integer tag throws here; the catch leaves tag at 0, which is below
			// 1000, so nothing happens.
			tag = (Integer) v.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 列表头部的tag为 1000 + 页序号
		if (tag >= 1000) {
			int idx = tag - 1000;
			String url = markurls.get(idx);
			// A null or empty key is ignored, so tapping a header before its tab has loaded does
			// nothing.
			if (url != null && url.length() >= 1) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("isGoods", false);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}
	
	public class ItemAdapter extends BaseAdapter {
		Activity mActivity;
		LayoutInflater mlayoutInflater;
		List<CouponInfo> items;
		int idx;
		
		/**
		 * The context is cast to Activity to get its layout inflater, so it must be one.
		 */
		public ItemAdapter(Context context, int idx) {
			mActivity = (Activity) context;
			mlayoutInflater = mActivity.getLayoutInflater();
			// Starts empty, so getCount returns 0 until setData supplies the tab's list.
			items = new ArrayList<CouponInfo>();
			this.idx = idx;
		}
		
		public void setData(List<CouponInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return ((position == 0 || position == items.size() + 1) ? 0: items.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mlayoutInflater.inflate(R.layout.activity_mycoupons_item, null);
				holder.ivBg = (ImageView)convertView.findViewById(R.id.iv_bg);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
				holder.tvSubtitle = (TextView)convertView.findViewById(R.id.tv_subtitle);
				holder.ivTip = (ImageView)convertView.findViewById(R.id.iv_tip);
				holder.btnAction = (Button)convertView.findViewById(R.id.btn_action);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.position = position;
			// Binding errors are caught and printed, and the row is still returned.
			try {
				final CouponInfo info = items.get(position);
				holder.tvName.setText(info.name);
				holder.tvTitle.setText(info.name);
				holder.tvSubtitle.setText(info.des);
				holder.tvName.setTextColor(getResources().getColor(R.color.white));
				
				String s ;
				if (1 == info.distype) {
					// Example: discountpercent 0.85 gives 85, shown as "85折".
					String tmp = String.format("%2d折", (int) (info.discountpercent * 100));
					s = "<big><big><b>" + tmp + "</b></big></big>";
				} else if (2 == info.distype) {
					// Integer division by 100: a discountmoney of 1550 shows as 15.
					String tmp = String.format("%d", info.discountmoney / 100);
					s = "<sup>¥</sup><big><big><b>" + tmp + "</b></big></big>";
				} else {
					s = "<big><big><b>包邮</b></big></big>";
				}
				
				// The minimum spend is shown only above 0 and below 100000; a moneyfrom of 2000
				// adds "满20元可用".
				if (info.moneyfrom > 0 && info.moneyfrom < 100000) {
					s += String.format("<br/>满%d元可用", (info.moneyfrom / 100));
				}
				// Replaces the plain name set above with the HTML badge built in s.
				holder.tvName.setText(Html.fromHtml(s));
				
				// Reset before the tab check because rows are recycled; only unused coupons with
				// customgoods above 0 show the button.
				holder.btnAction.setVisibility(View.GONE);
				// 0未使用；1已使用；2已过期
				if (idx == 0) {
					holder.ivBg.setImageResource(R.drawable.coupon_bg);
					holder.tvName.setTextColor(getResources().getColor(R.color.coupon_name_h));
					holder.ivTip.setVisibility(View.GONE);
					if (info.customgoods > 0) {
						holder.btnAction.setVisibility(View.VISIBLE);
					}
				} else if (1 == idx) {
					holder.ivBg.setImageResource(R.drawable.coupon_bg_g);
					holder.ivTip.setVisibility(View.VISIBLE);
				} else {
					holder.ivBg.setImageResource(R.drawable.coupon_bg_g);
					holder.ivTip.setVisibility(View.GONE);
				}
				
				// A new listener is attached on every bind so it captures this row's coupon; it
				// opens the goods search with the coupon id as "cid".
				holder.btnAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (info.customgoods >= 1) {
							Intent intent = new Intent(context, SearchGoodsValueActivity.class);
							intent.putExtra("name", "优惠商品");
							intent.putExtra("showarg", "coupon_goods");
							intent.putExtra("isFromHome", true);
							intent.putExtra("cid", "" + info.id);
							startActivity(intent);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		class ViewHolder {
			public ImageView ivBg;
			public TextView tvName;
			public TextView tvTitle;
			public TextView tvSubtitle;
			public ImageView ivTip;
			public Button btnAction;
			public int position;
		}
	}
	
	/**
	 * Pages are the views built in initView, and each view is its own key object, which is why
	 * isViewFromObject compares identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		@Override  
		public int getCount() {
			return tabpages.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are only detached, never rebuilt, so instantiateItem re-adds the same view
			// with its list intact.
			container.removeView(tabpages.get(position));  
		}
		
		@Override  
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(tabpages.get(position));
			return tabpages.get(position);       
		}
		
		@Override  
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
}
