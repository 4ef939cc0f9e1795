/*
 * Exercises the categories tab and the search screens against the seeded catalogue. Category pages
 * come 16 goods at a time, and more load from a tap on the last row or a pull up. network(false)
 * points the API at a closed port so requests fail, and AppTest turns it back on after each test.
 * The search tests follow hot words and history into SearchGoodsValueActivity, whose grid pages
 * and sorts by price.
 */
package com.minolor.yhsh;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.SearchGoodsActivity;
import com.minolor.yhsh.activity.SearchGoodsValueActivity;
import com.minolor.yhsh.bean.CategoryValueInfo;
import com.minolor.yhsh.bean.CartDataList;
import com.minolor.yhsh.widget.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class CatalogueTest extends AppTest {

	/**
	 * The goods list may not exist until the tab's fragment is made, hence the null check before
	 * waiting for its adapter.
	 */
	private static MainActivity categoriesTab() {
		MainActivity main = mainWithAddress();
		main.fragmentTabHost.setCurrentTab(1);
		idleUntil(() -> main.findViewById(R.id.lv_page) != null && ((ListView) main.findViewById(R.id.lv_page)).getAdapter() != null);
		return main;
	}

	/**
	 * Prices are compared as the text of sellprice, e.g. "150".
	 */
	private static String price(Object goods) {
		return String.valueOf(((CategoryValueInfo.Values) goods).sellprice);
	}

	@Test
	public void aCategoryShowsItsGoodsAndLoadsTheNextPage() {
		MainActivity main = categoriesTab();
		ListView left = main.findViewById(R.id.lv_01);
		// rows leaves out header and footer rows, so these counts are only categories and goods.
		assertEquals(3, rows(left));
		ListView page = main.findViewById(R.id.lv_page);
		assertEquals(16, rows(page));

		// the next page comes also before a store is known, from the same store as the first
		MyApplication.curStore = null;
		((View) page.getAdapter().getView(page.getAdapter().getCount() - 1, null, page)).performClick();
		idleUntil(() -> rows((ListView) main.findViewById(R.id.lv_page)) == 20);

		shadowOf(left).performItemClick(2);
		// Position 2 of the left list, counted with its pull header, switches the page to a
		// category of 8 goods.
		idleUntil(() -> rows((ListView) main.findViewById(R.id.lv_page)) == 8);
		// the chosen category (水果, below the pull header) shows in the chosen colour, the others not
		idleUntil(() -> ((TextView) left.getChildAt(2).findViewById(R.id.tv_type_name)).getCurrentTextColor() == 0xFFE53935);
		assertTrue(((TextView) left.getChildAt(1).findViewById(R.id.tv_type_name)).getCurrentTextColor() != 0xFFE53935);
	}

	@Test
	public void aCategoryPageThatDidNotComeLoadsOnAPullUp() {
		MainActivity main = categoriesTab();
		// With the network off, the category's request fails and the list gets no adapter, which
		// rows reports as -1.
		network(false);
		shadowOf((ListView) main.findViewById(R.id.lv_01)).performItemClick(2);
		ListView fruit = main.findViewById(R.id.lv_page);
		settle();
		assertEquals(-1, rows(fruit));
		network(true);
		// A drag from y 400 up to 50 is a pull up; with the network back, it asks for the page
		// again.
		drag(fruit, 100, 400, 50);
		idleUntil(() -> rows(fruit) == 8);
	}

	@Test
	public void addingFromACategoryRowNeedsALoginThenCountsOnTheBadge() {
		MainActivity main = categoriesTab();
		ListView page = main.findViewById(R.id.lv_page);
		// The row view at position 1 is built once and clicked twice, before and after the login.
		View row = page.getAdapter().getView(1, null, page);
		row.findViewById(R.id.add_cart).performClick();
		assertEquals(LoginTestActivity.class.getName(), next(main).getComponent().getClassName());

		loginAs("13800138020");
		row.findViewById(R.id.add_cart).performClick();
		// Once logged in, the add reaches the server: the store's selection holds one goods, and
		// the server's cart quantity is 1.
		waitToast("加入购物车成功");
		assertEquals(1, MyApplication.selecteGoods.get(78).size());
		Result cart = new Result();
		ApiClient.getCart(0, 78, 0, 0, 0, cart);
		assertEquals(1, ((CartDataList) cart.await().data).values.get(0).goodslist.get(0).num);
	}

	@Test
	public void searchFromAHotWordAndFromTheHistory() {
		SearchGoodsActivity search = start(SearchGoodsActivity.class);
		TagFlowLayout tags = search.findViewById(R.id.id_flowlayout);
		// Six hot words arrive as tags; the first one carries the key asserted below.
		idleUntil(() -> tags.getChildCount() == 6);
		tags.getChildAt(0).performClick();
		Intent byTag = next(search);
		assertEquals(SearchGoodsValueActivity.class.getName(), byTag.getComponent().getClassName());
		assertEquals("苹果", byTag.getStringExtra("key"));
		// a search by key has no header picture, so no banner
		SearchGoodsValueActivity results = start(SearchGoodsValueActivity.class, byTag);
		idleUntil(() -> ((GridView) results.findViewById(R.id.gv_value)).getAdapter() != null);
		assertEquals(View.GONE, results.findViewById(R.id.iv_banner).getVisibility());

		// The earlier search left a history entry, so the list is shown and its first row repeats
		// the key.
		SearchGoodsActivity again = start(SearchGoodsActivity.class);
		ListView history = again.findViewById(R.id.lv_history);
		assertEquals(View.VISIBLE, history.getVisibility());
		shadowOf(history).performItemClick(0);
		assertEquals("苹果", next(again).getStringExtra("key"));

		again.findViewById(R.id.btn_clear_history).performClick();
		assertEquals("清除成功", toast());

		// hot words that do not come leave no loading view
		network(false);
		SearchGoodsActivity offline = start(SearchGoodsActivity.class);
		idleUntil(() -> offline.findViewById(R.id.layout_content_progress).getVisibility() == View.GONE);
	}

	@Test
	public void resultsPageOnAPullUpAndSortByPrice() {
		MyApplication.curAddress = nearStore78();
		Intent intent = new Intent().putExtra("isFromHome", true).putExtra("cid", "1").putExtra("showarg", "").putExtra("name", "蔬菜");
		SearchGoodsValueActivity results = start(SearchGoodsValueActivity.class, intent);
		GridView grid = results.findViewById(R.id.gv_value);
		// The first page holds 16 goods; a scroll to the bottom makes the upward drag a pull up,
		// which brings 4 more.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);

		ScrollView scroll = results.findViewById(R.id.scrollView);
		scroll.fullScroll(View.FOCUS_DOWN);
		drag(results.findViewById(R.id.pull_refresh_view), 100, 400, 50);
		idleUntil(() -> grid.getAdapter().getCount() == 20);
		// the grid is as tall as its rows: the added goods are on screen, not only in the adapter
		idleUntil(() -> grid.getChildCount() == 20);

		RadioGroup navs = results.findViewById(R.id.rg_navs);
		assertEquals(3, navs.getChildCount());
		navs.getChildAt(2).performClick();
		// The third nav sorts by price: the first click puts 150 first with the page back at 16,
		// and a second click reverses the order to put 340 first.
		idleUntil(() -> grid.getAdapter().getCount() == 16 && "150".equals(price(grid.getAdapter().getItem(0))));
		navs.getChildAt(2).performClick();
		idleUntil(() -> "340".equals(price(grid.getAdapter().getItem(0))));

		// a pull down that fails ends, so the next pull asks again
		network(false);
		// Back at the top, a downward drag is a pull down. Each failed pull shows one toast, so
		// the second toast shows the first pull ended and a new request was made.
		scroll.fullScroll(View.FOCUS_UP);
		int shown = ShadowToast.shownToastCount();
		drag(results.findViewById(R.id.pull_refresh_view), 100, 50, 400);
		idleUntil(() -> ShadowToast.shownToastCount() == shown + 1);
		drag(results.findViewById(R.id.pull_refresh_view), 100, 50, 400);
		idleUntil(() -> ShadowToast.shownToastCount() == shown + 2);
	}
}
