/*
 * Paged list of self-service orders with pull-to-refresh and load-more. getZOrderData requests a
 * page with pageid and pageidx, then either replaces or extends zOrderList, the list the adapter
 * was built with. It then stores the server's pageid and the next pageidx for the following load.
 * A refresh resets the counters to 0 and 1; load-more reuses them as stored. An empty result hides
 * the list and shows an empty view whose button opens MainActivity. Tapping a row opens
 * ZOrderDetailActivity with that order's id.
 */
package com.minolor.yhsh.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.ZOrderBean;
import com.minolor.yhsh.bean.ZOrderBean.ZOrderList;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView mListView;
    private PtrClassicFrameLayout mPulltoRefreshView;
    private LinearLayout mNogoodsView;// 空视图
    private Button mBtnGoShopping;// 空视图按钮，逛逛超市
    /**
     * Handed to the adapter in initData and only changed in place afterwards, so the adapter sees
     * each change once notifyDataSetChanged is called.
     */
    ArrayList<ZOrderList> zOrderList = new ArrayList<ZOrderBean.ZOrderList>();
    private ZOrderListViewAdapter zOrderListViewAdapter;
    /**
     * Starting page values, restored on every pull-down refresh. After each successful load they
     * take the server's pageid and its pageidx plus one.
     */
    public int pageid = 0;// 分页
    public int pageidx = 1;// 分页
    private SimpleDateFormat sdf;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_selfserviceorder);
        mListView = (ListView) findViewById(R.id.lv);
        mPulltoRefreshView = (PtrClassicFrameLayout) findViewById(R.id.ptr);
        // Closes the load-more footer with no closing animation.
        mPulltoRefreshView.setDurationToCloseFooter(0);
        mNogoodsView = (LinearLayout) findViewById(R.id.ll_nogoods);
        mBtnGoShopping = (Button) findViewById(R.id.btn_goshopping);
        showContainerProgress();

        setNavTitle("自助订单");
    }

    @Override
    protected void initData() {
        // Created before the adapter is set, because getView uses it to format each row's time.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        zOrderListViewAdapter = new ZOrderListViewAdapter(context, zOrderList);
        mListView.setAdapter(zOrderListViewAdapter);
        mListView.setOnItemClickListener(this);
        mBtnGoShopping.setOnClickListener(this);

        // The first load uses the starting 0 and 1 and replaces the list contents.
        getZOrderData(pageid, pageidx, false);

        // 添加刷新事件
        mPulltoRefreshView.setPtrHandler(new PtrHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts from the first page and, through isLoadMore false, replaces the
                // list instead of appending.
                setPageId(0);
                setPageIdx(1);
                getZOrderData(pageid, pageidx, false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull-down only when the list content can be pulled down, as checked by
                // the library handler.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more asks for the page that the last successful load stored.
                getZOrderData(pageid, pageidx, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }
        });
    }

    /**
     * 获取自助订单列表数据
     */
    private void getZOrderData(int pageid, int pageidx, final boolean isLoadMore) {
        ApiClient.getZOrders(pageid, pageidx, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Called on both success and failure, so the first-load progress view always goes
                // away.
                dismissContainerProgress();
                ZOrderBean zorderBean = (ZOrderBean) obj;
                List<ZOrderList> values = zorderBean.values;
                // When values is null, the list, the page counters and the views are all left as
                // they were.
                if (values != null) {
                    if (isLoadMore) {
                        zOrderList.addAll(values);
                    } else {
                        // Clearing before adding keeps a refresh from showing orders from earlier
                        // pages twice.
                        zOrderList.clear();
                        zOrderList.addAll(values);
                    }

                    // For example, if the server answers pageid 3 and pageidx 1, the next
                    // load-more requests pageid 3 with pageidx 2.
                    setPageId(zorderBean.pageid);
                    setPageIdx(zorderBean.pageidx + 1);
                    // Checked after merging, so a load-more that returns nothing never shows the
                    // empty view while earlier orders are listed.
                    if (zOrderList.size() == 0) {
                        mPulltoRefreshView.setVisibility(View.GONE);
                        mNogoodsView.setVisibility(View.VISIBLE);
                    } else {
                        mPulltoRefreshView.setVisibility(View.VISIBLE);
                        mNogoodsView.setVisibility(View.GONE);
                    }
                    zOrderListViewAdapter.notifyDataSetChanged();
                    // Ends the pull indicator that the handler started for this load.
                    mPulltoRefreshView.refreshComplete();
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                dismissContainerProgress();
                showTextToast(msg);
                mPulltoRefreshView.refreshComplete();
            }
        });
    }

    protected void setPageIdx(int pageidx) {
        this.pageidx = pageidx;
    }

    private void setPageId(int pageid) {
        this.pageid = pageid;
    }

    /**
     * 条目点击事件，跳转到订单详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (zOrderList != null) {
            Intent intent = new Intent(context, ZOrderDetailActivity.class);
            // The row position indexes zOrderList directly, in the same order the adapter draws
            // it.
            intent.putExtra("orderId", zOrderList.get(position).id);
            startActivity(intent);
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goshopping:// 点击逛逛超市
                // Opens the main screen with isGoShopping set to true, then closes this order
                // list.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("isGoShopping", true);
                startActivity(mainIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Caches the four text views of a row for reuse when the row is recycled.
     */
    class ViewHolder {
        public TextView tv_shop;
        public TextView tv_num;
        public TextView tv_time;
        public TextView tv_money;
    }

    /**
     * 自助订单列表适配器
     */
    class ZOrderListViewAdapter extends MyBaseAdapter<ZOrderList, ListView> {
        public ZOrderListViewAdapter(Context context, List<ZOrderList> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated with the application context instead of the activity.
                convertView = View.inflate(MyApplication.getAppContext(), R.layout.activity_zorder_item, null);
                holder = new ViewHolder();
                holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);// 门店
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);// 订单号
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);// 下单时间
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);// 下单价格
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // list is the adapter's list from MyBaseAdapter, built with zOrderList.
            ZOrderList orderInfo = list.get(position);

            holder.tv_shop.setText(orderInfo.shop.name);
            holder.tv_num.setText(orderInfo.orderno);
            // createtime is in seconds. Multiplying by 1000 gives milliseconds, for example
            // 1000000000 becomes 1000000000000 ms; it is taken as a long first, since an int
            // product would overflow.
            holder.tv_time.setText(sdf.format(new Date((long) orderInfo.createtime * 1000)));// 时间戳转意时间显示
            holder.tv_money.setText(AppUtil.formatPrice(orderInfo.total));
            return convertView;
        }

    }

}
