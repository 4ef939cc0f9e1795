/*
 * Shows a store's product categories as a pull-to-refresh list on the left, with a pager of
 * category contents beside it, both filled from one category request. initData copies the current
 * store from MyApplication.curStore into storeId and distance and requests the categories with
 * them. It also wires the list and the pager so that choosing a row turns the pager and turning
 * the pager highlights the row. onResume reloads only when the shared current store's id or
 * distance differs from the copy held here. Without a network, an error view replaces the content
 * until its retry button finds one.
 */
package com.minolor.yhsh.fragment;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.SearchGoodsActivity;
import com.minolor.yhsh.activity.StoreActivity;
import com.minolor.yhsh.adapter.CategoryTypeAdapter;
import com.minolor.yhsh.adapter.CategoryValuePagerAdapter;
import com.minolor.yhsh.base.BaseFragment;
import com.minolor.yhsh.bean.LabelvalueInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.LazyViewPager;
import com.minolor.yhsh.widget.XListView;

import java.util.ArrayList;

public class CategoryFragmentPage extends BaseFragment implements XListView.IXListViewListener {
    private RelativeLayout mNoWifi;
    private RelativeLayout mLL;
    private ImageButton mSearch;
    private TextView mTitle;
    private Button mBtnNoWifi;
    private XListView leftListView;
    private LinearLayout mLLContent;
    private CategoryTypeAdapter categoryTypeAdapter;
    private ArrayList<LabelvalueInfo.LabelInfo> info;
    private LazyViewPager goods_pager;
    private CategoryValuePagerAdapter categoryValuePagerAdapter;

    private View view;
    /**
     * Distance of the store last copied from curStore; it is sent with the category request and
     * compared in onResume to detect a change of store.
     */
    private int distance;
    /**
     * Store id sent with the category request; it stays 78 until setCurStore copies in a current
     * store.
     */
    public int storeId = 78;
    private RelativeLayout mRlTitleBar;

    @Override
    protected View initView() {

        view = View.inflate(context, R.layout.fragment_category, null);

        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mLL = (RelativeLayout) view.findViewById(R.id.ll_main);
        mSearch = (ImageButton) view.findViewById(R.id.btn_search);
        mRlTitleBar = (RelativeLayout) view.findViewById(R.id.rl_titlebar);
        mLLContent = (LinearLayout) view.findViewById(R.id.ly_content);
        mNoWifi = (RelativeLayout) view.findViewById(R.id.rl_nowifi);
        mBtnNoWifi = (Button) view.findViewById(R.id.btn_no_wifi);
        leftListView = (XListView) view.findViewById(R.id.lv_01);

        goods_pager = (LazyViewPager) view.findViewById(R.id.goods_pager);

        mBtnNoWifi.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        mSearch.setOnClickListener(this);

        // On API 19 and up, pads the root by the status bar height so the header sits below the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mLL.setPadding(0, ScreenUtil.getStatusHeight(myApp), 0, 0);
        }
        return view;
    }

    @Override
    protected void initData() {
        // 获取右边分类数据
        if (myApp.hasNetwork()) {
            hideErrorView();
            // 初始化当前的门店信息
            setCurStore();
            // Runs after setCurStore so the request carries the current store's id and distance
            // rather than the previous ones.
            getTypeData();
            // Only pull-to-refresh is enabled; onLoadMore is empty, so loading more would do
            // nothing anyway.
            leftListView.setPullLoadEnable(false);
            leftListView.setPullRefreshEnable(true);
            leftListView.setXListViewListener(this);
            leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 列表第一项是下拉刷新头部
                    int i = position - 1;
                    // Row i and page i refer to the same entry of info, because both adapters are
                    // built from that list. For example, tapping the third category row gives
                    // position 3, index 2 and page 2. Passing false jumps straight to the page
                    // without scrolling.
                    goods_pager.setCurrentItem(i, false);
                    categoryTypeAdapter.flushSelectedItem(i);
                }
            });
            goods_pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the left highlight in step when the user swipes the pager, mirroring
                    // the row-click path above.
                    categoryTypeAdapter.flushSelectedItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            showErrorView();
        }

    }

    private void setCurStore() {

        // With no current store, storeId, distance and the title keep their earlier values.
        if (MyApplication.curStore != null) {
            mTitle.setText(MyApplication.curStore.name);
            storeId = MyApplication.curStore.id;
            distance = MyApplication.curStore.distance;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
    }


    @Override
    public void onResume() {
        super.onResume();

        if (this.myApp.hasNetwork()) {
            if (MyApplication.curStore != null) {

                // Both id and distance must match for the reload to be skipped; a change in either
                // reruns initData, which refetches and sets the listeners again. With a network
                // but no current store, nothing happens here.
                if (storeId == MyApplication.curStore.id && distance == MyApplication.curStore.distance) {
                    return;
                } else {
                    initData();
                }
            }
        } else {
            showErrorView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getTypeData() {

        // The second argument is 1 on every call. Each success builds new adapters over the
        // reply's child list, so a refresh replaces the categories rather than merging them.
        ApiClient.getCgs(storeId, 1, distance, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                LabelvalueInfo.LabelInfo labelInfo = (LabelvalueInfo.LabelInfo) obj;
                info = labelInfo.child;
                categoryTypeAdapter = new CategoryTypeAdapter(context, info);
                leftListView.setAdapter(categoryTypeAdapter);
                categoryTypeAdapter.notifyDataSetChanged();
                categoryValuePagerAdapter = new CategoryValuePagerAdapter(context);
                categoryValuePagerAdapter.setData(info);
                goods_pager.setAdapter(categoryValuePagerAdapter);
                // The refresh header is ended on success and on failure alike.
                onLoad();
            }

            @Override
            public void onFail(int ret, String msg) {
                ToastUtil.showShort(context, "网络不给力，请稍后再试!");
                onLoad();
            }
        });
    }

    /**
     * The null check covers a call made before initView has set the list.
     */
    protected void onLoad() {
        if (leftListView != null) {
            leftListView.stopRefresh();
            leftListView.stopLoadMore();
            leftListView.setRefreshTime("");
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                startActivity(new Intent(context, StoreActivity.class));
                break;
            case R.id.btn_no_wifi:
                if (myApp.hasNetwork()) {
                    hideErrorView();
                    // initData checks the network again and fetches the categories; afterwards the
                    // host is cast to MainActivity and switched to tab 1.
                    initData();
                    MainActivity activity = (MainActivity) getActivity();
                    activity.fragmentTabHost.setCurrentTab(1);

                }
                break;
            case R.id.btn_search:
                startActivity(new Intent(context, SearchGoodsActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the stored storeId and distance without rereading curStore.
        getTypeData();
    }

    @Override
    public void onLoadMore() {

    }


    /**
     * Also disables the title so the store picker cannot open while offline; hideErrorView undoes
     * each of these four changes.
     */
    private void showErrorView() {
        mNoWifi.setVisibility(View.VISIBLE);
        mLLContent.setVisibility(View.GONE);
        mSearch.setVisibility(View.GONE);
        mTitle.setEnabled(false);
    }

    private void hideErrorView() {
        mNoWifi.setVisibility(View.GONE);
        mLLContent.setVisibility(View.VISIBLE);
        mSearch.setVisibility(View.VISIBLE);
        mTitle.setEnabled(true);
    }

}
