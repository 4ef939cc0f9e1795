/*
 * Supplies a ViewPager with one page per label, each page a pull-to-refresh goods list for that
 * label's id. instantiateItem inflates the page and loads its first page through getPageData,
 * which builds a fresh CategoryListViewAdapter; pulling down repeats that, and pulling up calls
 * loadMore, which appends the next page to the existing adapter. Each list's tag holds the page
 * index the server last returned, and both loaders use the current store from MyApplication.
 */
package com.minolor.yhsh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.bean.CategoryValueInfo;
import com.minolor.yhsh.bean.CategoryValueInfo.Showarg;
import com.minolor.yhsh.bean.CategoryValueInfo.Values;
import com.minolor.yhsh.bean.LabelvalueInfo.LabelInfo;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.widget.XListView;

import java.util.ArrayList;

public class CategoryValuePagerAdapter extends PagerAdapter {

    private ArrayList<LabelInfo> pages=new ArrayList<>();
    /**
     * Number of goods asked for per request.
     */
    public int pagesize=16;
    private ArrayList<Values> categoryValues;
    /**
     * The list adapter of the page that loaded most recently; each page's own index is kept as its
     * list's tag, and its list holds its own adapter.
     */
    private CategoryListViewAdapter categoryListViewAdapter;
    public Context context;

    public CategoryValuePagerAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page view returned by instantiateItem serves as its own key object.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View pageView = View.inflate(MyApplication.getAppContext(), R.layout.search_page, null);
        final XListView listView = (XListView) pageView.findViewById(R.id.lv_page);
        // The first load starts at once; the listeners below only cover later pulls.
        getPageData(pages.get(position).id,1,pagesize,listView);
        //设置监听器
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getPageData(pages.get(position).id,1,pagesize,listView);//刷新，就是重新从第一页开始加载
            }

            @Override
            public void onLoadMore() {
                //上拉加载更多
                if (listView.getTag() == null) {
                    // the first page has not come yet: it is asked for again
                    getPageData(pages.get(position).id,1,pagesize,listView);
                    return;
                }
                // E.g. a tag of 1 asks for page 2; the tag only moves on success, so a failed
                // load-more retries the same page.
                int nextPageidx=(Integer) listView.getTag()+1;
                // XListView wraps the adapter for its header and footer, so it is unwrapped to
                // reach the list's own CategoryListViewAdapter.
                loadMore(nextPageidx,pages.get(position).id,(CategoryListViewAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter(),listView);
            }

        });
        container.addView(pageView);
        return pageView;
    }
    private void loadMore(final int pageidx, int currentCid, final CategoryListViewAdapter adapter, final XListView listView) {

        // As in getPageData, with no current store it uses store 78 and distance 0.
        StoreInfo curStore = MyApplication.curStore;
        ApiClient.getCgsGoods(curStore == null ? 78 : curStore.id , currentCid,  curStore == null ? 0 : curStore.distance, pageidx, pagesize, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                CategoryValueInfo categoryValueInfo= (CategoryValueInfo) obj;
                categoryValues = (ArrayList<Values>) categoryValueInfo.values;
                // The tag comes from the server's reply, so the next request follows the page
                // actually returned.
                listView.setTag(categoryValueInfo.pageidx);
                adapter.addData(categoryValues);
                onLoad(listView);
            }

            @Override
            public void onFail(int ret, String msg) {
                onLoad(listView);
            }
        });
    }

    /**
     * Called after each reply, success or failure, so the indicator stops; stopping both covers
     * whichever one started the load.
     */
    private void onLoad(final XListView listView) {
        // 停止刷新或加载更多
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    /**
     * Requests page 1 with the store id and distance, falling back to store 78 and 0, then
     * replaces the list's adapter with one built from the reply and its icon settings, so a
     * refresh drops pages appended earlier.
     */
    private void getPageData(int currentCid, int pageridx, int pagesize, final XListView listView) {
        StoreInfo curStore = MyApplication.curStore;
        int distance=0;
        int curStoreId = 78;
        if (curStore!=null){
            distance=curStore.distance;
            curStoreId = curStore.id;
        }

        ApiClient.getCgsGoods(curStoreId, currentCid, distance, 1, pagesize, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                CategoryValueInfo categoryValueInfo= (CategoryValueInfo) obj;
                categoryValues = (ArrayList<Values>) categoryValueInfo.values;
                Showarg showarg = categoryValueInfo.showarg;
                listView.setTag(categoryValueInfo.pageidx);
                categoryListViewAdapter = new CategoryListViewAdapter(context,categoryValues,showarg);
                listView.setAdapter(categoryListViewAdapter);
                categoryListViewAdapter.updateListView(categoryValues);
                onLoad(listView);
            }

            @Override
            public void onFail(int ret, String msg) {
                onLoad(listView);
            }
        });
    }

    /**
     * Replaces the labels and redraws the pager; the page count follows the new list's size.
     */
    public void setData(ArrayList<LabelInfo> values) {
        pages=values;
        notifyDataSetChanged();
    }

}
