/*
 * Lets the user choose a delivery address: search, current location or the saved-address list.
 * Picking a saved address makes it MyApplication.curAddress, asks the server for stores near its
 * coordinates, makes the first store MyApplication.curStore, and posts their ids as an IdsEvent
 * before closing. Login state and the saved list are read again on each resume, so changes made in
 * the screens this one opens show up on return. Logged-out users see no list and get a login
 * action in the title bar instead.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.StoreList;
import com.minolor.yhsh.eventbus.IdsEvent;
import com.minolor.yhsh.utils.AsyncCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements View.OnClickListener {

	private EditText inputLoaction;
	private LinearLayout locationAddr;
	private RelativeLayout locationCurr;
	private ListView mAddress;
	private Button mSetAddr;
	/**
	 * Backs LocationAddressAdapter; it is cleared and refilled from the server on each load.
	 */
	List<AddrList.AddrInfo> useraddresses=new ArrayList<AddrList.AddrInfo>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_location);
		// The title is a fixed city name, not taken from the chosen address.
		setNavTitle("北京市");
		inputLoaction = (EditText) findViewById(R.id.et_location);
		locationCurr = (RelativeLayout) findViewById(R.id.location_current);
		locationAddr = (LinearLayout) findViewById(R.id.ll_location_addr);
		mAddress = (ListView) findViewById(R.id.lv_address);
		locationCurr.setOnClickListener(this);
		inputLoaction.setOnClickListener(this);
		
		// The footer holds the button that opens MyAddressActivity; it sits after the last address
		// row.
		View footerView = View.inflate(context, R.layout.activity_lv_footerview, null);
		mSetAddr = (Button) footerView.findViewById(R.id.btn_setAddr);
		mAddress.addFooterView(footerView);
	}
	
	@Override
	protected void onResume() {
		// Calling initData here reloads everything each time the screen comes back to the front.
		super.onResume();
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initData() {
		// Logged out: the address area is hidden and the right title becomes a login action, whose
		// click reaches the tv_navbar_right case in onClick.
		if(!myApplication.isLogined()){
			locationAddr.setVisibility(View.GONE);
			mSetAddr.setOnClickListener(this);
			setRightTitle("登录");
			txtTitleRight.setOnClickListener(this);
		}else{
			// Passing null clears the login title left over from a logged-out visit.
			setRightTitle(null);
			locationAddr.setVisibility(View.VISIBLE);
			getUserAddress();
			mSetAddr.setOnClickListener(this);
		}
	}
	
	private void getUserAddress(){
		// Only success is handled here; a failure leaves the list as it was.
		ApiClient.getAddrs(MyApplication.curUid, new AsyncCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				AddrList addrData=(AddrList)obj;
				ArrayList<AddrList.AddrInfo> addrInfo=addrData.values;
				
				// The list follows the server's; an empty one also changes the footer text.
				useraddresses.clear();
				// With an empty list the footer button text is changed so that it invites adding a
				// first address.
				if(addrInfo.isEmpty()){
					mSetAddr.setText("添加收货地址");
				}else{
					useraddresses.addAll(addrInfo);
				}
				// A new adapter is set on every load rather than updating the old one.
				mAddress.setAdapter(new LocationAddressAdapter());
				mAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					// position indexes useraddresses directly, as the footer comes after all
					// address rows.
					AddrList.AddrInfo info=useraddresses.get(position);
						
						// The current address changes at once, before the store lookup, and stays
						// changed if that lookup fails.
						MyApplication.curAddress = info;
						setCurStore(info);

											
					}

					
				});
				
			}
			
		});
	}
	private void setCurStore(AddrList.AddrInfo info) {
		// The coordinates of the chosen address drive the store search.
		double lat = info.lat;
		double lng = info.lng;
		// 查询可配送店铺
		ApiClient.getStores("", 0, 0, lat, lng, new AsyncCallback() {

			@Override
			public void onSuccess(Object obj) {
				StoreList storeList = (StoreList) obj;
				List<StoreInfo> storelist = storeList.values;
				// The first store returned becomes the current store; a null or empty list leaves
				// curStore unchanged.
				if (storelist != null && !storelist.isEmpty()) {
					StoreInfo storeInfo = storelist.get(0);
					MyApplication.curStore = storeInfo;
				} 

				// Ids are joined with a trailing comma, for example stores 5 and 8 give "5,8,"; no
				// stores give an empty string.
				String ids = "";
				for (int i = 0; storelist != null && i < storelist.size(); i++) {
					ids += storelist.get(i).id + ",";
				}

				IdsEvent idsEvent = new IdsEvent();
				idsEvent.ids = ids;

				// The event is posted even with no stores, so subscribers always learn of the new
				// address.
				EventBus.getDefault().post(idsEvent);

				finish();
			}

			@Override
			public void onFail(int ret, String msg) {
				// On failure the screen still closes, without posting an event or changing
				// curStore.
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.et_location:
			startActivity(new Intent(context, SearchAddressActivity.class));
			break;
		case R.id.location_current:
			startActivity(new Intent(context, CurrentAddrActivity.class));
			break;
		case R.id.btn_setAddr:
			startActivity(new Intent(context, MyAddressActivity.class));
			break;
		case R.id.tv_navbar_right:
			startActivityToLogin(context);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Caches one row's views, stored as the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name;// 姓名
		TextView tv_phone;// 电话号码
		TextView tv_address;// 地址
		ImageView iv_isChecked;// 是否是当前地址

	}
	
	
   /**
    * Reads useraddresses live, so its count and rows follow that list.
    */
   public class LocationAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return useraddresses.size();
		}

		@Override
		public Object getItem(int position) {
			return useraddresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated only when there is no recycled view; otherwise the cached holder
			// is reused.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.location_address_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.iv_isChecked = (ImageView) convertView
						.findViewById(R.id.iv_ischecked);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AddrList.AddrInfo item = (AddrList.AddrInfo) getItem(position);

			viewHolder.tv_phone.setText(item.mdn);
			viewHolder.tv_address.setText(item.city+ item.district + item.addrmap+ item.addrdes);
			viewHolder.tv_name.setText(item.name);
			// The check mark shows only on the row whose id equals the current address's id; with
			// no current address every row is unchecked.
			if (MyApplication.curAddress != null && useraddresses.get(position).id == MyApplication.curAddress.id) {
				viewHolder.iv_isChecked.setImageResource(R.drawable.chk_yes);
			} else {
				viewHolder.iv_isChecked.setImageResource(R.drawable.chk_no);

			}
			return convertView;
		}
   }

}
