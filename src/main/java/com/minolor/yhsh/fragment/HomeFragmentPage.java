/*
 * Builds the home feed of recommendations for the current delivery address and its store. An
 * address comes either from MyApplication.curAddress on resume or from a local CART_BROADCAST that
 * carries it. initStore then asks for the stores around that address, decides whether any is
 * selectable (isInDistance), collects all their ids, and only then calls getHomeData. getHomeData
 * shows a no-store view when isInDistance is false; otherwise it requests recommendations and
 * hands the JSON reply to processData, which refills mDatas and the adapter. The shared curAddress
 * and curStore are read, updated and mirrored into preferences, and EventBus events can replace
 * the ids used by the next request.
 */
package com.minolor.yhsh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.HomeDialogActivity;
import com.minolor.yhsh.activity.LocationActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.StoreActivity;
import com.minolor.yhsh.adapter.HomePageAdapter;
import com.minolor.yhsh.base.BaseFragment;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.RecommendInfo;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.StoreList;
import com.minolor.yhsh.eventbus.IdsEvent;
import com.minolor.yhsh.service.LocationService;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.LogUtil;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragmentPage extends BaseFragment implements XListView.IXListViewListener {
    private XListView mListView;
    private HomePageAdapter mAdapter;
    private View mNoWifi;
    private View mViewNoStore;
    private String address;
    /**
     * date and format only produce the time text that onLoad shows in the pull-to-refresh header.
     */
    private Date date = new Date();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RelativeLayout mRlBar;
    private ArrayList<RecommendInfo> mDatas = new ArrayList<>();
    private RelativeLayout mRlLocation;
    private TextView location;
    /**
     * Ensures HomeDialogActivity is launched only on the first resume that has an address.
     */
    public boolean isFistDialog = true;
    /**
     * When true, initStore's reply handler replaces MyApplication.curStore with the first
     * selectable store and then clears the flag; the broadcast receiver sets it.
     */
    public boolean isFirstEnter = false;
    public int requestCode = 1;
    private TextView store;
    private Button mBtnNoWifi;
    private TextView mErrorTitle;
    /**
     * Comma-separated store ids sent with the recommend request; set by initStore or by an
     * IdsEvent, whichever came last.
     */
    private String ids;

    @Override

    protected View initView() {
        View view = View.inflate(context, R.layout.fragment_home, null);
        mListView = (XListView) view.findViewById(R.id.listview);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        location = (TextView) view.findViewById(R.id.tv_location);
        mRlLocation = (RelativeLayout) view.findViewById(R.id.el_location);
        store = (TextView) view.findViewById(R.id.tv_store);
        mRlBar = (RelativeLayout) view.findViewById(R.id.rl_bar);
        mNoWifi = view.findViewById(R.id.no_wifi);
        mViewNoStore = view.findViewById(R.id.no_store);
        mBtnNoWifi = (Button) mNoWifi.findViewById(R.id.btn_no_wifi);
        mErrorTitle = (TextView) mNoWifi.findViewById(R.id.tv_navbar_title);
        mErrorTitle.setText("首页");

        mBtnNoWifi.setOnClickListener(this);


        mRlLocation.setOnClickListener(this);
        store.setOnClickListener(this);


        // The guard keeps a repeated initView from registering this subscriber twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRlBar.setPadding(0, ScreenUtil.getStatusHeight(myApp), 0, 0);
        }
        return view;
    }

    protected void initStore(AddrList.AddrInfo info) {
        double lat = info.lat;
        double lng = info.lng;
        // The first argument is empty and the third is -1 on every call from here.
        ApiClient.getStores("", info.id, -1, lat, lng, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                StoreList storeList = (StoreList) obj;
                List<StoreInfo> list = storeList.values;

                if (list != null) {
                    StoreInfo storeInfo = null;
                    // Picks the first store, in reply order, whose selectable is above zero. For
                    // stores with selectable 0, 2 and 1, the second store is chosen and the loop
                    // stops there.
                    for (StoreInfo s : list) {
                        if (s.selectable > 0) {
                            if (storeInfo == null) {
                                storeInfo = s;
                            }
                        }
                        if (storeInfo != null) {
                            break;
                        }
                    }
                    // Any selectable store marks the address as served; none also clears the
                    // shared current store. A null list leaves isInDistance and curStore
                    // unchanged.
                    if (storeInfo != null) {
                        isInDistance = true;
                        if (isFirstEnter) {
                            MyApplication.curStore = storeInfo;
                            isFirstEnter = false;
                        }
                    } else {
                        isInDistance = false;
                        MyApplication.curStore = null;
                    }
                }
                // Joins every store id, selectable or not, each followed by a comma; ids 3 and 7
                // give "3,7,".
                String idss = "";
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        idss += list.get(i).id + ",";
                    }
                }
                ids = idss;

                // Refreshes the bar from the possibly new curStore before fetching, so the header
                // and the request use the same store.
                initAddressAndStore();
                getHomeData();
            }

            @Override
            public void onFail(int ret, String msg) {
                ToastUtil.showShort(context, "网络不给力，请稍后再试");

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // once for the fragment's life, as onDestroy takes it off once
        registReceiver();
    }

    @Override
    public void onStart() {
        LogUtil.e("-------------------->onStart<--------------------");

        super.onStart();
    }

    public void registReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mItemViewListClickReceiver, mIntentFilter);
    }

    private BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects a Serializable AddrInfo under currentAddress; it becomes the shared current
            // address before the stores are looked up.
            AddrList.AddrInfo info = (AddrList.AddrInfo) intent.getExtras().getSerializable("currentAddress");
            MyApplication.curAddress = info;
            initStore(info);
            // initStore has already been issued at this point; its reply handler reads this flag
            // when it runs.
            isFirstEnter = true;

        }
    };


    @Override
    public void onResume() {

        super.onResume();
        LogUtil.e("-------------------->onResume<--------------------");

        if (myApp.hasNetwork()) {
            // The bar is filled from shared state first, so it shows the last known address and
            // store while the requests run.
            initAddressAndStore();
            if (MyApplication.curAddress != null) {
                if (isFistDialog) {
                    isFistDialog = false;
                    // The dialog's result is not acted on, since onActivityResult only calls the
                    // superclass.
                    startActivityForResult(new Intent(context, HomeDialogActivity.class), requestCode);
                }
                initStore(MyApplication.curAddress);
            } else {
                // With isInDistance false, this shows the no-store view and stops the refresh
                // header without sending a request.
                getHomeData();
            }
        } else {
            showErrorView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {


    }

    private void showErrorView() {
        mRlBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mNoWifi.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        mNoWifi.setVisibility(View.GONE);
        mRlBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

    }

    /**
     * Leaves the title bar visible so the address and store can still be changed.
     */
    private void showNoStoreView() {
        mListView.setVisibility(View.GONE);
        mNoWifi.setVisibility(View.GONE);
        mRlBar.setVisibility(View.VISIBLE);
        mViewNoStore.setVisibility(View.VISIBLE);

    }

    private void hideNoStoreView() {
        mNoWifi.setVisibility(View.GONE);
        mViewNoStore.setVisibility(View.GONE);
        mRlBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

        // mDatas is kept across calls, so a new adapter created after a retry starts with the rows
        // already loaded.
        initAddressAndStore();
        mAdapter = new HomePageAdapter(context, mDatas, mListView);
        mListView.setAdapter(mAdapter);

    }

    private void initAddressAndStore() {
        // 初始化地址和门店信息

        if (MyApplication.curAddress != null) {
            AddrList.AddrInfo info = MyApplication.curAddress;
            location.setText(info.addrmap);
            // Saves the address's toString text under k_current_address each time the bar is
            // refreshed; k_current_stores below does the same for the store.
            myApp.setPrefString("k_current_address", info.toString());
        }

        if (MyApplication.curStore != null) {
            StoreInfo curStore = MyApplication.curStore;
            myApp.setPrefString("k_current_stores", curStore.toString());

            store.setText(curStore.name);
        }
    }

    public static String addressKey = "TOADDRESS";
    private boolean isInDistance = false;


    private void getHomeData() {

        // isInDistance is set only by initStore, so the feed is not requested until a store reply
        // has found a selectable store.
        if (!isInDistance) {
            showNoStoreView();
            onLoad();
        } else {
            hideNoStoreView();
            int storeid;

            // Falls back to store 78 when no current store is set, the same default
            // CategoryFragmentPage uses.
            if (MyApplication.curStore == null) {
                storeid = 78;
            } else {
                storeid = MyApplication.curStore.id;
                int distance = MyApplication.curStore.distance;

            }


            AddrList.AddrInfo curAddress = MyApplication.curAddress;
            // Without an address, no request is sent; only the refresh header is stopped.
            if (curAddress != null) {
                int id = curAddress.id;
                double lat = curAddress.lat;
                double lng = curAddress.lng;
                ApiClient.getRecommends(storeid, id, lat, lng, ids, new AsyncCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        String data = (String) obj;
                        // The raw reply is saved in preferences before it is parsed.
                        myApp.setPrefString("http://api.youhuilife.com/v4/index/recommend/", data);
                        processData(data);

                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        onLoad();
                        ToastUtil.showShort(context, "网络不给力，请稍后再试!");
                    }
                });
            } else {
                onLoad();
            }
        }
    }

    private void processData(String json) {
        Gson gson = new Gson();
        List<RecommendInfo> recommendLists = null;
        try {
            // Parsing into a JSONArray first makes a reply that is not a JSON array fail with
            // JSONException, which leaves recommendLists null.
            JSONArray data = new JSONArray(json);
            recommendLists = gson.fromJson(data.toString(), new TypeToken<List<RecommendInfo>>() {
            }.getType());

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // a reply that is no list leaves the rows shown before
        if (recommendLists != null) {
            mDatas.clear();
            mDatas.addAll(recommendLists);
        }
        onLoad();
        // The adapter is updated even when parsing failed, in which case it gets the unchanged
        // list.
        mAdapter.updateListView(mDatas);


    }

    protected void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        date = new Date();
        // The header shows when the last load ended, formatted as year-month-day
        // hours:minutes:seconds.
        mListView.setRefreshTime(format.format(date));
    }

    @Override
    protected void processClick(View v) {

        switch (v.getId()) {
            case R.id.tv_store:
                startActivity(new Intent(context, StoreActivity.class));

                break;
            case R.id.btn_no_wifi:

                if (myApp.hasNetwork()) {
                    hideErrorView();

                    // Starts LocationService only when no address is known yet; otherwise the
                    // known address is passed to initStore below.
                    if (MyApplication.curAddress == null) {
                        Intent stopLocationServiceIntent = new Intent(getActivity(), LocationService.class);
                        context.startService(stopLocationServiceIntent);
                    }
                    initData();
                    if (MyApplication.curAddress != null) {
                        initStore(MyApplication.curAddress);
                    }
                    MainActivity activity = (MainActivity) getActivity();
                    // Switches the host MainActivity back to tab 0 after the retry.
                    activity.fragmentTabHost.setCurrentTab(0);

                }
                break;
            case R.id.el_location:
                startActivity(new Intent(context, LocationActivity.class));
                break;
        }

    }

    public void onEvent(IdsEvent event) {

        // Only replaces the ids used by the next recommend request; nothing is refetched here.
        ids = event.ids;
    }

    @Override
    public void onDestroy() {
        // Removes both subscriptions made in initView and onCreate.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh rereads the shared address and store but reuses the current isInDistance
        // and ids instead of querying the stores again.
        initAddressAndStore();
        getHomeData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
