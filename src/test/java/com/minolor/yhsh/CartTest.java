/*
 * Drives the cart, both as the main screen's third tab and as CartActivity, against the seeded
 * server. Goods are put in the server's cart straight through ApiClient, and then the screen is
 * opened and its expandable list read: one group per store, with one child per goods plus a
 * settlement row as the last child. Child views are built fresh from the adapter, so each check
 * reads the adapter's present data. Effects on the server are checked by reading the cart back
 * with getCart.
 */
package com.minolor.yhsh;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.minolor.yhsh.activity.CartActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.OrderActivity;
import com.minolor.yhsh.bean.CartDataList;
import com.minolor.yhsh.bean.TempOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class CartTest extends AppTest {

	/**
	 * Sets a goods' quantity in a store's cart and waits for the answer, so the next step sees it.
	 */
	private static void put(int store, int goods, int num) {
		Result r = new Result();
		ApiClient.modCart(store, goods, num, 1, 0, 0, 0, r);
		r.await();
	}

	private static CartDataList serverCart() {
		Result r = new Result();
		ApiClient.getCart(0, 0, 0, 0, 0, r);
		return (CartDataList) r.await().data;
	}

	/**
	 * mainWithAddress has already taken off the address dialog's intent; tab 2 is the cart, and
	 * settle gives its load time to arrive.
	 */
	private static MainActivity cartTab() {
		MainActivity main = mainWithAddress();
		main.fragmentTabHost.setCurrentTab(2);
		settle();
		return main;
	}

	private static ExpandableListView goods(android.app.Activity a) {
		ExpandableListView list = a.findViewById(R.id.lv_goods);
		idleUntil(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	/**
	 * isLastChild is true only for the final child, so the settlement row is built as the last
	 * one; with no convertView, a new view always reflects the current data.
	 */
	private static View child(ExpandableListView list, int group, int child) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		return a.getChildView(group, child, child == a.getChildrenCount(group) - 1, null, list);
	}

	@Test
	public void theCartTabAsksForALoginWhenLoggedOut() {
		MainActivity main = cartTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.unlogin_cart).getVisibility());
		main.findViewById(R.id.cart_btn_login).performClick();
		assertEquals(LoginTestActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void theCartTabShowsEachStoresGoodsAndWhatCantBeBought() {
		loginAs("13800138030");
		put(78, 1, 2);
		put(78, 14, 1);
		put(79, 34, 1);
		MainActivity main = cartTab();
		ExpandableListView list = goods(main);
		// Stores 78 and 79 both have goods in the cart, which gives two groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// two goods and the settlement row
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("白菜", text(child(list, 0, 0), R.id.tv_product_name));
		assertEquals("2", text(child(list, 0, 0), R.id.tv_buy_count));
		// Goods 14 is store 78's second child; its tip reports too little stock, and it cannot be
		// checked.
		View soldOut = child(list, 0, 1);
		assertEquals("库存不足", text(soldOut, R.id.tv_tips));
		assertFalse(soldOut.findViewById(R.id.cb_check).isEnabled());
	}

	@Test
	public void theCartShowsItsGoodsBeforeAnAddressIsKnown() {
		loginAs("13800138033");
		put(78, 1, 1);
		MyApplication.curAddress = null;
		CartActivity cart = start(CartActivity.class);
		goods(cart);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_location_address).getVisibility());
		MainActivity main = start(MainActivity.class);
		main.fragmentTabHost.setCurrentTab(2);
		idleUntil(() -> main.findViewById(R.id.havadata_cart).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_location_address).getVisibility());
	}

	@Test
	public void plusMinusAndDeleteReachTheServersCart() {
		loginAs("13800138031");
		put(78, 1, 1);
		MainActivity main = cartTab();
		ExpandableListView list = goods(main);

		child(list, 0, 0).findViewById(R.id.iv_increase).performClick();
		// Each change is awaited first on the server, then in a freshly built row, until both show
		// the new count.
		idleUntil(() -> serverCart().values.get(0).goodslist.get(0).num == 2);
		idleUntil(() -> "2".equals(text(child(list, 0, 0), R.id.tv_buy_count)));
		child(list, 0, 0).findViewById(R.id.iv_decrease).performClick();
		idleUntil(() -> serverCart().values.get(0).goodslist.get(0).num == 1);

		idleUntil(() -> "1".equals(text(child(list, 0, 0), R.id.tv_buy_count)));
		// At quantity 1, a decrease asks before it deletes; the dialog's right button confirms,
		// which empties the server's cart and shows the empty view.
		child(list, 0, 0).findViewById(R.id.iv_decrease).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.tv_dialog_right).performClick();
		idleUntil(() -> serverCart().values.isEmpty());
		idleUntil(() -> main.findViewById(R.id.empty_cart).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEmptyCartGoesShoppingInTheCategories() {
		loginAs("13800138034");
		// The controller is kept so that a new intent can later be delivered to this same
		// MainActivity.
		org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.fragmentTabHost.setCurrentTab(2);
		idleUntil(() -> main.findViewById(R.id.empty_cart).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.cart_btn_see).performClick();
		// Inside the main screen, the button switches to tab 1 in place.
		assertEquals(1, main.fragmentTabHost.getCurrentTab());

		main.fragmentTabHost.setCurrentTab(0);
		CartActivity cart = start(CartActivity.class);
		idleUntil(() -> cart.findViewById(R.id.empty_cart).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.cart_btn_see).performClick();
		// From the standalone cart, the button finishes it and starts an intent; handing that
		// intent to main with a pause and resume brings main to tab 1.
		Intent shopping = next(cart);
		assertTrue(cart.isFinishing());
		c.newIntent(shopping).pause().resume();
		assertEquals(1, main.fragmentTabHost.getCurrentTab());
	}

	@Test
	public void checkingGoodsSumsThemAndCountsEachOnceOnTheBadge() {
		loginAs("13800138032");
		put(78, 1, 2);
		put(78, 2, 1);
		MyApplication.curAddress = nearStore78();
		CartActivity cart = start(CartActivity.class);
		ExpandableListView list = goods(cart);

		// Three clicks check, uncheck and check again; store 78's selection holds the goods once,
		// so its size is 1.
		child(list, 0, 0).findViewById(R.id.cb_check).performClick();
		child(list, 0, 0).findViewById(R.id.cb_check).performClick();
		child(list, 0, 0).findViewById(R.id.cb_check).performClick();
		assertEquals(1, MyApplication.selecteGoods.get(78).size());
		child(list, 0, 1).findViewById(R.id.cb_check).performClick();
		View pay = child(list, 0, 2);
		// 白菜 1.50 x 2 + 菠菜 1.60
		assertEquals("¥4.60", text(pay, R.id.tv_total_price));
		// The button counts checked goods lines, 2, not units, which would be 2 + 1 = 3.
		assertEquals("去结算(2)", text(pay, R.id.tv_go_to_pay));
		assertEquals(2, MyApplication.selecteGoods.get(78).size());
	}

	@Test
	public void checkoutMakesATempOrderAndOpensTheOrderScreen() {
		loginAs("13800138033");
		put(78, 1, 2);
		MainActivity main = cartTab();
		ExpandableListView list = goods(main);
		child(list, 0, 0).findViewById(R.id.cb_check).performClick();
		// With a single goods, the settlement row is child 1.
		child(list, 0, 1).findViewById(R.id.tv_go_to_pay).performClick();
		idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		Intent order = next(main);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// The temp order travels as a serializable extra; it names store 78 and the quantity 2 put
		// earlier.
		TempOrderInfo temp = (TempOrderInfo) order.getSerializableExtra("tempOrderInfo");
		assertEquals(78, temp.shopid);
		assertEquals(2, temp.goodslist.get(0).num);
	}
}
