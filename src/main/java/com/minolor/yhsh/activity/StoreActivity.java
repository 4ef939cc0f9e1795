/*
 * Shows the stores near the current delivery address and returns the one the user picks to the
 * calling screen. initView takes lat and lng from MyApplication.curAddress. initData fetches
 * stores only when that address is set. The fetch callback reorders storeInfoList so
 * MyApplication.curStore sits at index 0, which is the row the adapter marks as current. A tap on
 * a selectable store saves it to MyApplication.curStore, returns storeId and storeName through
 * setResult and finishes; any other store only shows a toast. storeInfoList is shared by the click
 * listener and the adapter, and it stays null until a fetch succeeds.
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

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.StoreList;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

import java.util.List;

public class StoreActivity extends BaseActivity {
    private ListView mListView;
    /**
     * Coordinates stay 0 when there is no current address, but in that case getStores is not
     * called, so the zero values are never sent.
     */
    private double lat = 0d;
    private double lng = 0d;
    /**
     * Handed to setResult, so the caller's onActivityResult receives 1 unless this public field is
     * changed first.
     */
    public int resultCode = 1;
    /**
     * Assigned only in getStores' success callback. The click listener and the adapter both index
     * it by list position, so they see the reordered list with the current store first.
     */
    private List<StoreInfo> storeInfoList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_store);
        // This progress view is dismissed only in the success path of getStores.
        showContainerProgress();
        setNavTitle("选择门店");
        mListView = (ListView) findViewById(R.id.listview);
        if (MyApplication.curAddress != null) {
            AddrList.AddrInfo curAddress = MyApplication.curAddress;
            lat = curAddress.lat;
            lng = curAddress.lng;
        }
    }

    @Override
    protected void initData() {
        // Without a current address no request is made and the list never gets an adapter.
        if (MyApplication.curAddress != null) {
            getStores();
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreInfo storeInfo = storeInfoList.get(position);
                // Only a selectable value above zero allows picking; zero or a negative value
                // shows the out-of-delivery-range toast and the screen stays open.
                if (storeInfo.selectable > 0) {
                    // The global current store is updated before returning, so the next store
                    // fetch moves this store to the top.
                    MyApplication.curStore = storeInfo;
                    int storeId = storeInfoList.get(position).id;
                    String storeName = storeInfoList.get(position).name;
                    Intent intent = new Intent();
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("storeName", storeName);
                    setResult(resultCode, intent);
                    finish();
                } else {
                    showTextToast("不在配送范围");
                }
            }
        });
    }

    private void getStores() {
        // The lat and lng sent here are the ones read from MyApplication.curAddress in initView.
        ApiClient.getStores("", 0, 0, lat, lng, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                StoreList storeList = (StoreList) obj;
                storeInfoList = storeList.values;
                boolean HavaCurStore = false;
                // Moves the entry whose id matches curStore to the front. For ids [5, 7, 9] and
                // curStore.id 9, at i = 2 the entry is removed and inserted at 0, giving [9, 5,
                // 7]. A match already at index 0 is removed and put back in the same place.
                for (int i = 0; i < storeInfoList.size(); i++) {
                    if (MyApplication.curStore != null) {
                        if (MyApplication.curStore.id == (storeInfoList.get(i).id)) {
                            StoreInfo tempInfo = storeInfoList.get(i);
                            storeInfoList.remove(i);
                            storeInfoList.add(0, tempInfo);
                            HavaCurStore = true;
                        }
                    }
                }
                // 如果找不到当前门店，则在第一个插入临时门店
                if (!HavaCurStore && MyApplication.curStore != null) {
                    storeInfoList.add(0, MyApplication.curStore);
                }
                // A new adapter is built on every successful fetch over the same storeInfoList
                // that the click listener reads.
                MyStoresAdapter myStoresAdapter = new MyStoresAdapter(context, storeInfoList);
                mListView.setAdapter(myStoresAdapter);
                dismissContainerProgress();
            }

            @Override
            public void onFail(int ret, String msg) {
                ToastUtil.showShort(context, msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Draws one store row. Position 0 always gets the current label and the selected icon, which
     * relies on getStores having moved the current store to the front.
     */
    public class MyStoresAdapter extends MyBaseAdapter<StoreInfo, ListView> {

        public MyStoresAdapter(Context context, List<StoreInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row and finds its views only once per new row; recycled rows get their
            // cached holder back from the view tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_store_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_current = (TextView) convertView.findViewById(R.id.tv_current);
                viewHolder.tv_store = (TextView) convertView.findViewById(R.id.tv_store);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.iv_storeIcon = (ImageView) convertView.findViewById(R.id.iv_storeIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set visibility and the icon, so a recycled row never keeps the
            // current-store look from the row it showed before.
            if (position == 0) {
                viewHolder.tv_current.setVisibility(View.VISIBLE);
                viewHolder.iv_storeIcon.setImageResource(R.drawable.storeicon_select);
            } else {
                viewHolder.tv_current.setVisibility(View.GONE);
                viewHolder.iv_storeIcon.setImageResource(R.drawable.storeicon);
            }

            if (MyApplication.curStore != null) {
                if (storeInfoList.get(position).id == MyApplication.curStore.id) {
                }
            }
            String name = storeInfoList.get(position).name;
            String address = storeInfoList.get(position).addr;
            viewHolder.tv_store.setText(name);
            viewHolder.tv_address.setText(address);
            return convertView;
        }
    }

    /**
     * Caches the row's views so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tv_current;
        TextView tv_store;
        TextView tv_address;
        ImageView iv_storeIcon;
    }
}
