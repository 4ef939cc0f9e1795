/*
 * Shows goods for a category or a search keyword in a grid, loaded page by page through
 * ApiClient.searchGood. initData picks the mode: category mode when opened from home with a cid
 * and showarg, otherwise keyword mode with the passed key. Each first-page response's showarg sets
 * the banner, the search box, the cart button and the column count, and the first response also
 * builds the sort nav bar. Pulling down reloads page 1 and replaces the list, while pulling up
 * asks for pageidx+1 and appends to the adapter. The nav listener, the pull handlers and the
 * editor all share pageidx, navidx, navvalue and the search box text.
 */
package com.minolor.yhsh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.adapter.CategoryListViewAdapter;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.CategoryValueInfo;
import com.minolor.yhsh.bean.CategoryValueInfo.Showarg;
import com.minolor.yhsh.bean.CategoryValueInfo.Showarg.Navs;
import com.minolor.yhsh.bean.CategoryValueInfo.Values;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.GoodsAnimUtil;
import com.minolor.yhsh.utils.GoodsAnimUtil.OnEndAnimListener;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.PullToRefreshView;
import com.minolor.yhsh.widget.PullToRefreshView.OnFooterRefreshListener;
import com.minolor.yhsh.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.jauker.widget.BadgeView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class SearchGoodsValueActivity extends BaseActivity implements
		OnClickListener, OnFooterRefreshListener, OnHeaderRefreshListener {
	/**
	 * navidx is sent as the nav index on refreshes, load-mores and editor searches, and is updated
	 * when a nav is checked; navvalue is the sort value sent alongside it; navvalue2 is the next
	 * value an up/down (type 4) nav click will send.
	 */
	private int navidx = 0;// 默认导航下标
	private int navvalue = 1;// 默认的值
	private int navvalue2 = 1;
	/**
	 * Cleared and refilled in place on each first-page response, then handed to the adapter that
	 * setData builds.
	 */
	private ArrayList<Values> values = new ArrayList<CategoryValueInfo.Values>();

	private RadioGroup mNavs;
	private ImageView mIvBanner;
	private EditText mSearch;
	private GridView mGridView;
	private TextView nogoods;
	private ScrollView mScrollView;
	private String name;
	/** 是否是第一次进入此功能的标志 */
	private boolean isFirstEnter = true;

	/**
	 * Incremented before each load-more, reset to 1 on pull-down refresh and nav changes, and
	 * stepped back when a load-more fails.
	 */
	public int pageidx = 1;
	public int pagesize = 16;
	
	private RelativeLayout mRlSearch;

	private boolean isFromHome;
	private String cId;
	private String showarg;
	private CategoryValueInfo goodsInfo;
	private Showarg showargInfo;
	private CategoryListViewAdapter adapter;
	private Showarg iconShowArg;
	private BadgeView badgeView;
	private PtrClassicFrameLayout mPullRefreshView;

	/** 导航的type */
	private static final int NORMALTYPE = 1;
	/**
	 * Matched against Navs.type parsed as an int in the nav listener; setNavs uses the same
	 * numbers 2, 3 and 4 as literals when choosing arrow icons.
	 */
	private static final int UPTYPE = 2;
	private static final int DOWNTYPE = 3;
	private static final int UPANDDOWNTYPE = 4;

	/**
	 * storeId and distance come from getStoreInfo; addrid, lat and lng are re-read from
	 * MyApplication.curAddress before each request and keep their last values (initially 0) when
	 * there is no current address.
	 */
	private int storeId;
	private int addrid;

	private double lat;
	private double lng;
	int distance = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_searchgoodsvalue);
		showContainerProgress();
		mSearch = (EditText) findViewById(R.id.et_search);
		mGridView = (GridView) findViewById(R.id.gv_value);
		mNavs = (RadioGroup) findViewById(R.id.rg_navs);
		mIvBanner = (ImageView) findViewById(R.id.iv_banner);
		mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		nogoods = (TextView) findViewById(R.id.nogoods);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mPullRefreshView = (PtrClassicFrameLayout) findViewById(R.id.pull_refresh_view);

		mPullRefreshView.setLastUpdateTimeRelateObject(this);
		// 调节footer的关闭时间
		mPullRefreshView.setDurationToCloseFooter(200);
		mGridView.setFocusable(false);
		badgeView = new BadgeView(this);

		// Pull-down is allowed only when the content can be pulled down and pull-up only when it
		// can be pulled up, as judged by the library's default checks.
		mPullRefreshView.setPtrHandler(new PtrHandler2() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// Advanced before the request; loadMore's failure path undoes this so the same
				// page is requested again.
				pageidx++;
				String key = mSearch.getText().toString().trim();
				loadMore(key, cId, navidx, navvalue, pageidx, pagesize, showarg);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageidx = 1;
				String key = mSearch.getText().toString().trim();
				getSearchValueInfo(key, cId, navidx, navvalue, 1, pagesize, showarg);
			}
		});
	}

	@Override
	protected void initData() {
		// Runs first so storeId and distance are set before the first search request goes out.
		getStoreInfo();
		String key = getIntent().getStringExtra("key");
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		if (isFromHome) {
			cId = getIntent().getStringExtra("cid");
			showarg = getIntent().getStringExtra("showarg");
			name = getIntent().getStringExtra("name");
			setNavTitle(name);
			// Category mode starts with nav index 0 and value 0 rather than the field defaults.
			getSearchValueInfo("", cId, 0, 0, 1, pagesize, showarg);
		} else {
			// 点击搜索进入本页面后入口
			if (key != null && !key.equals("")) {
				mSearch.setText(key);
				// The editor search action is only wired in keyword mode.
				initEdit();
				getSearchValueInfo(key, "", navidx, navvalue, 1, pagesize, "");
			}
		}
	}

	/**
	 * Fetches one page and replaces the grid contents; the pull-down handler, header refresh, nav
	 * clicks and editor searches all call it with page 1.
	 */
	private void getSearchValueInfo(String key, String cid, int navidx, int navvalue, int pageidx, int pagesize,
			String showarg) {
		if (MyApplication.curAddress != null) {
			addrid = MyApplication.curAddress.id;
			lat = MyApplication.curAddress.lat;
			lng = MyApplication.curAddress.lng;
		}
		ApiClient.searchGood(storeId, cid, addrid, lat, lng, distance, key, pageidx, pagesize, navidx, navvalue,
				showarg, new AsyncCallback() {
					@Override
					public void onSuccess(Object obj) {
						goodsInfo = (CategoryValueInfo) obj;
						if (goodsInfo != null) {
							iconShowArg = goodsInfo.showarg;
							setShowArgInfo();
							// The nav bar is built from the first successful response only, so
							// navs in later responses are not applied.
							if (isFirstEnter) {
								setNavs();
								isFirstEnter = false;
							}
							if (goodsInfo.values != null) {
								values.clear();
								values.addAll(goodsInfo.values);
								// An empty result shows the "no goods" text and hides the grid,
								// leaving the previous adapter in place.
								if (values.size() == 0 || values == null) {
									dismissContainerProgress();
									nogoods.setVisibility(View.VISIBLE);
									mGridView.setVisibility(View.GONE);
								} else {
									nogoods.setVisibility(View.GONE);
									mGridView.setVisibility(View.VISIBLE);
									setData();
								}
							}
							// Runs after every non-null response, so a response naming another
							// store updates the shared current store.
							setStoreInfo();
							mPullRefreshView.refreshComplete();
						}
					}

					@Override
					public void onFail(int ret, String msg) {
						showTextToast(msg);
						dismissContainerProgress();
						mPullRefreshView.refreshComplete();
					}
				});
	}

	/**
	 * Appends the next page to the existing adapter instead of replacing the list.
	 */
	private void loadMore(String key, String cid, int navidx, int navvalue, int pageidx, int pagesize, String showarg) {
		if (MyApplication.curAddress != null) {
			addrid = MyApplication.curAddress.id;
			lat = MyApplication.curAddress.lat;
			lng = MyApplication.curAddress.lng;
		}
		ApiClient.searchGood(storeId, cid, addrid, lat, lng, distance, key, pageidx, pagesize, navidx, navvalue,
				showarg, new AsyncCallback() {

					@Override
					public void onSuccess(Object obj) {
						goodsInfo = (CategoryValueInfo) obj;
						if (goodsInfo != null) {
							if (goodsInfo.values != null) {
								List<Values> values = goodsInfo.values;
								// 首次搜索无结果时还没有创建adapter
								if (adapter != null) {
									adapter.addData((ArrayList<Values>) values);
								}
								mPullRefreshView.refreshComplete();
							}
						}
					}

					@Override
					public void onFail(int ret, String msg) {
						showTextToast(msg);
						// the page that did not come is asked for again next time
						SearchGoodsValueActivity.this.pageidx--;
						mPullRefreshView.refreshComplete();
					}

				});
	}

	/**
	 * Only when the response carries a positive store id that differs from this screen's storeId
	 * is that store fetched and stored in MyApplication.curStore; the local storeId field is not
	 * changed.
	 */
	protected void setStoreInfo() {
		if (goodsInfo.storeid > 0 && goodsInfo.storeid != storeId) {
			ApiClient.getStore(goodsInfo.storeid, new AsyncCallback() {
				@Override
				public void onSuccess(Object obj) {
					StoreInfo storeInfo = (StoreInfo) obj;
					MyApplication.curStore = storeInfo;
				}
			});
		}
	}

	/**
	 * 初始化图片显示
	 */
	protected void setShowArgInfo() {
		// Called on every non-null search response. A non-empty headerimage shows the banner,
		// show_search equal to 1 shows the search box, and show_go_cart equal to 1 turns the
		// title's right button into a cart with a badge.
		showargInfo = goodsInfo.showarg;// 里面存放的显示导航信息
		if (showargInfo != null) {
			// 显示图片的设置
			if (showargInfo.headerimage != null && !showargInfo.headerimage.equals("")) {
				mIvBanner.setVisibility(View.VISIBLE);
				x.image().bind(mIvBanner, showargInfo.headerimage);
			} else {
				mIvBanner.setVisibility(View.GONE);
			}

			// 显示搜索框?
			if (showargInfo.show_search != 1) {
				mRlSearch.setVisibility(View.GONE);
			} else {
				mRlSearch.setVisibility(View.VISIBLE);
			}

			// 显示RightBtn 的购物车？
			if (showargInfo.show_go_cart == 1) {
				setRightImage(R.drawable.tab_cart_selector);
				badgeView.setTargetView(this.btnTitleRight);
				badgeView.setBackground(100, Color.parseColor("#ef0000"));
				setBadgeCount();
			}
		}
	}

	@Override
	protected void onRightBtnClicked(View v) {
		startActivity(new Intent(context, CartActivity.class));
	}

	/**
	 * Builds a new adapter over the shared values list with list_colnum grid columns; loadMore
	 * appends to whichever adapter was built last.
	 */
	protected void setData() {
		mGridView.setNumColumns(goodsInfo.showarg.list_colnum);// 设置网格显示信息
		adapter = new CategoryListViewAdapter(this, values, iconShowArg);// 数值传递给adapter
		mGridView.setAdapter(adapter);
		dismissContainerProgress();
	}

	/**
	 * Builds one radio button per nav, each button taking an equal share of the screen width.
	 */
	@SuppressLint("NewApi")
	protected void setNavs() {
		if (showargInfo != null) {
			if (showargInfo.navs != null && showargInfo.navs.size() != 0) {
				mNavs.setVisibility(View.VISIBLE);
				final ArrayList<Navs> navs = showargInfo.navs;
				mNavs.removeAllViews();
				// 动态添加视图
				int screenWidth = ScreenUtil.getScreenWidth(context);// 屏幕的宽度
				// For example, a 1080-pixel-wide screen with 4 navs gives each button a width of
				// 270.
				int width = screenWidth / navs.size();
				for (int i = 0; i < navs.size(); i++) {
					final Navs info = navs.get(i);// 导航的信息
					final RadioButton rb = new RadioButton(this);
					rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));// 去掉圆形选择框
					rb.setGravity(Gravity.CENTER_VERTICAL);
					rb.setTextColor(getResources().getColorStateList(R.color.txt_searchgoods_selector));
					// Integer.parseInt throws NumberFormatException if a nav's type is not
					// numeric.
					int type = Integer.parseInt(info.type);
					// Each button's id is its list index, so the checkedId in the listener can be
					// used directly to index navs.
					rb.setId(i);
					switch (type) {
					case 2:
						rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_goods_up_selector, 0);
						break;
					case 3:
						rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_goods_down_selector, 0);
						break;
					case 4:
						rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upanddown, 0);
						break;
					default:
						break;
					}
					// 程序动态设置宽度
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
							LinearLayout.LayoutParams.MATCH_PARENT);
					rb.setBackground(null);
					rb.setPadding(50, 0, 50, 0);
					rb.setLayoutParams(params);
					rb.setGravity(Gravity.CENTER);
					rb.setText(info.name);
					mNavs.addView(rb);
				}
				// The initial check happens before the listener is attached, so it does not send a
				// request of its own.
				navidx = showargInfo.show_nav_idx;
				mNavs.check(navidx);
				int show_nav_idx = showargInfo.show_nav_idx;// 直接选中一项
				mNavs.check(show_nav_idx);
				mNavs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					String key;

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						pageidx = 1;// 默认从第一页加载数据
						RadioButton rb = (RadioButton) findViewById(checkedId);
						group.getChildCount();

						Navs info = navs.get(checkedId);
						String type = info.type;
						navidx = checkedId;

						// Types 1–3 immediately reload page 1 with value 1. Type 4 sends nothing
						// when checked; it only attaches a click handler to that button.
						switch (Integer.valueOf(type)) {
						case NORMALTYPE:
							navvalue = 1;
							key = mSearch.getText().toString().trim();
							getSearchValueInfo(key, cId, checkedId, navvalue, 1, pagesize, showarg);
							break;
						case UPTYPE:
							navvalue = 1;
							key = mSearch.getText().toString().trim();
							getSearchValueInfo(key, cId, checkedId, navvalue, 1, pagesize, showarg);
							break;
						case DOWNTYPE:
							navvalue = 1;
							key = mSearch.getText().toString().trim();
							getSearchValueInfo(key, cId, checkedId, navvalue, 1, pagesize, showarg);
							break;
						case UPANDDOWNTYPE:
							key = mSearch.getText().toString().trim();
							rb.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.search_goods_upanddown_selector, 0);
							rb.setClickable(true);
							rb.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pageidx = 1;
									// With navvalue2 starting at 1, clicks send 1 and then 2, then
									// 1 again, and so on; the arrow icon flips each time and
									// navvalue remembers the last value sent. The key used is the
									// one read when the nav was last checked.
									if (navvalue2 > 1) {
										rb.setCompoundDrawablesWithIntrinsicBounds(0, 0,
												R.drawable.search_goods_upanddown_down_selector, 0);
										getSearchValueInfo(key, cId, checkedId, navvalue2, 1, pagesize, showarg);
										navvalue = navvalue2;
										navvalue2 -= 1;
									} else {
										rb.setCompoundDrawablesWithIntrinsicBounds(0, 0,
												R.drawable.search_goods_upanddown_selector, 0);
										getSearchValueInfo(key, cId, checkedId, navvalue2, 1, pagesize, showarg);
										navvalue = navvalue2;
										navvalue2 += 1;
									}
								}
							});
							break;
						default:
							break;
						}
					}
				});
			} else {
				mNavs.setVisibility(View.GONE);
			}
		}
	}

	/** 从搜索跳转而来的初始化EDIT */
	private void initEdit() {
		// On the keyboard's search action, hides the keyboard and searches page 1 with the
		// untrimmed text; empty text only shows a toast. Returning true consumes the action, and
		// any other action returns false.
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) mSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					if (TextUtils.isEmpty(mSearch.getText().toString())) {
						ToastUtil.showShort(context, "请输入要搜索的商品");
					} else {
						getSearchValueInfo(mSearch.getText().toString(), cId, navidx, navvalue, 1, pagesize, showarg);
					}
					return true;
				}
				return false;
			}
		});
	}

	/** 获取店铺信息 */
	private void getStoreInfo() {
		// Without a current store, a fixed title and store id are used and distance stays 0.
		if (MyApplication.curStore != null) {
			setNavTitle(MyApplication.curStore.name);
			storeId = MyApplication.curStore.id;
			distance = MyApplication.curStore.distance;
		} else {
			setNavTitle("东单菜市场");
			storeId = 78;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click on the title view opens StoreActivity.
		case R.id.tv_title:
			startActivity(new Intent(context, StoreActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!myApplication.hasNetwork()) {
			showNetworkError();
		}
		// The badge is refreshed on every resume so the cart count shows changes made on other
		// screens.
		setBadgeCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This and onHeaderRefresh follow the same load-more and reload paths as the pull handler for
	 * PullToRefreshView callbacks.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		pageidx++;
		String key = mSearch.getText().toString().trim();
		loadMore(key, cId, navidx, navvalue, pageidx, pagesize, showarg);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		String key = mSearch.getText().toString().trim();
		getSearchValueInfo(key, cId, navidx, navvalue, 1, pagesize, showarg);
	}

	public void addCartAnim(View imagePhoto, View startImg) {
		// Animates only while the cart button is visible, and updates the badge when the animation
		// ends.
		if (btnTitleRight.getVisibility() == View.VISIBLE) {
			GoodsAnimUtil.setOnEndAnimListener(new OnEndAnimListener() {
				@Override
				public void onEndAnim() {
					setBadgeCount();
				}
			});
			GoodsAnimUtil.setAnim(this, imagePhoto, btnTitleRight, startImg);
		}
	}

	protected void setBadgeCount() {
		if (MyApplication.curStore != null) {
			// The count is the size of the selected-goods list stored under the current store's
			// id; nothing changes when there is no store, no list or no badge.
			ArrayList<Integer> seleteGoodsList = MyApplication.selecteGoods.get(MyApplication.curStore.id);
			if (seleteGoodsList != null && badgeView != null) {
				badgeView.setBadgeCount(seleteGoodsList.size());
			}
		}
	}

}
