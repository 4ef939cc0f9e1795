/*
 * List view that appends a footer row and asks its AutoloadListener for more data when the user
 * scrolls the last row into view. The footer's text doubles as the loading state: onScroll
 * triggers only while it reads the "more" string, and it then switches the text to the loading
 * string. To re-arm loading the caller then calls finishFootView; to pause or end it, it calls
 * noDataFootView, loadFailedFootView or removeFootView instead.
 */
package com.xn.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minolor.yhsh.R;

/**
 * 下滑自动加载功能的列表
 */
public class AutoloadListView extends ListView implements AbsListView.OnScrollListener {
     LinearLayout mFooterLinearLayout = null;// 构造加载更多的布局视图对象
    TextView mFooterTextView = null;// "加载更多"
    ProgressBar mFooterProgressBar = null;
    Button mFooterReloadButton;
    AutoloadListener mAutoloadListener = null;// 要实现的滚动加载事件接口
    /**
     * Kept to resolve the footer string that onScroll compares against.
     */
    Context context;

    public AutoloadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    // 设置滚动加载事件接口
    public void setOnLoadingListener(AutoloadListener autoloadListener) {
        this.mAutoloadListener = autoloadListener;
    }

    public AutoloadListView(Context context) {
        // Chains to the three-argument constructor, which is the only one that calls init.
        this(context, null);
    }

    public AutoloadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {

    }

    void init(Context context) {
        // Inflated without a parent, so layout_ attributes on the footer's root element are not
        // applied.
        mFooterLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.refresh_list_footer, null);
        addFooterView(mFooterLinearLayout);
        mFooterProgressBar = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
        mFooterTextView = (TextView) mFooterLinearLayout
                .findViewById(R.id.refresh_list_footer_text);
        mFooterReloadButton = (Button) mFooterLinearLayout.findViewById(R.id.refresh_list_footer_reload);
        setSelection(0);
        // The list listens to its own scroll events; setting another OnScrollListener later would
        // replace this one and stop auto-loading.
        setOnScrollListener(this);
    }

    // 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Reached only when the footer has been removed and the adapter is empty; without this
        // return the end test below would pass at 0 + 0 == 0.
        if (totalItemCount == 0) {
            return;
        }
        // 数据已经全部加载，或数据为空时，或正在加载，不处理滚动事件
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Counts include the footer, e.g. 20 rows plus the footer give 21, and with item 15
            // first and 6 visible the sum 21 means the footer is on screen; the text check keeps
            // repeated onScroll calls from firing loadMore more than once.
            if (context.getString(R.string.app_list_footer_more).equals(mFooterTextView.getText())
                    && mAutoloadListener != null) {
                mFooterTextView.setText(R.string.app_list_footer_loading);
                mFooterProgressBar.setVisibility(View.VISIBLE);
                mAutoloadListener.loadMore();
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setSelection(0);// 控制ListView显示的位置
    }

    /**
     * Puts back the "more" text that onScroll waits for, so the next scroll to the end can load
     * again; the caller calls it once its loadMore results are in.
     */
    public void finishFootView() {
        mFooterReloadButton.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText(R.string.app_list_footer_more);
    }

    public void addFootView() {
        // Any footer counts, so nothing is added while some other footer view is attached.
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooterLinearLayout);
        }
    }

    public void noDataFootView() {
        mFooterReloadButton.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        // A text other than the "more" string stops scrolling from triggering loadMore until
        // finishFootView is called.
        mFooterTextView.setText("暂无数据");
    }

    public void removeFootView() {
        mFooterReloadButton.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText(R.string.app_list_footer_more);
        removeFooterView(mFooterLinearLayout);
    }

    public void loadFailedFootView() {
        mFooterReloadButton.setVisibility(View.VISIBLE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText("连接超时");
        // The button is shown only in this failed state, and its click retries by calling loadMore
        // directly with the progress bar shown; each call replaces the previous click listener.
        mFooterReloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mFooterReloadButton.setVisibility(View.GONE);
                mFooterTextView.setText("正在加载");
                mFooterProgressBar.setVisibility(View.VISIBLE);
                if (mAutoloadListener != null) {
                    mAutoloadListener.loadMore();
                }
            }
        });

    }

    public interface AutoloadListener {
        /**
         * 加载更多回调接口
         */
        void loadMore();
    }

}
