package com.minolor.yhsh.widget;

/**
 * The pull-to-refresh listeners that the search results screen implements.
 */
public class PullToRefreshView {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
