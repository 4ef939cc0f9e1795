/*
 * Exercises the Mine tab and the address screens against the test server, both logged out and
 * logged in under different phone numbers so that the tests' addresses stay apart. Helpers open
 * the Mine tab, click an entry and read the activity it starts, or create and list addresses
 * directly through ApiClient, waiting on a Result for the server's reply. Tests drive the screens
 * with clicks and typing and wait with idleUntil for asynchronous loads. They then check the
 * views, the server's stored addresses, or the shared MyApplication fields curAddress and
 * curStore.
 */
package com.minolor.yhsh;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.minolor.yhsh.activity.AboutActivity;
import com.minolor.yhsh.activity.CurrentAddrActivity;
import com.minolor.yhsh.activity.EditAddressActivity;
import com.minolor.yhsh.activity.LocationActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.MemberShipActivity;
import com.minolor.yhsh.activity.MyAddressActivity;
import com.minolor.yhsh.activity.MyCouponsActivity;
import com.minolor.yhsh.activity.MyOrderActivity;
import com.minolor.yhsh.activity.NewAddressActivity;
import com.minolor.yhsh.activity.SearchAddressActivity;
import com.minolor.yhsh.activity.SettingActivity;
import com.minolor.yhsh.activity.SuggestionActivity;
import com.minolor.yhsh.activity.WebActivity;
import com.minolor.yhsh.activity.ZOrderActivity;
import com.minolor.yhsh.bean.AddrList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class MineTest extends AppTest {

	/**
	 * Tab index 3 is the fourth tab. settle lets that tab build its views before the tests look
	 * them up.
	 */
	private static MainActivity mineTab() {
		MainActivity main = start(MainActivity.class);
		main.fragmentTabHost.setCurrentTab(3);
		settle();
		return main;
	}

	/**
	 * Clicks the view with the given id and returns the class of the activity it started. Tests
	 * call this several times on one MainActivity, and each call reads the start of its own click.
	 */
	private static String opens(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		return next(main).getComponent().getClassName();
	}

	/**
	 * Starts from the store-78 address and overrides the name, phone, detail and coordinates. It
	 * then saves the address and returns the server's copy, whose id later assertions compare
	 * against.
	 */
	private static AddrList.AddrInfo saved(String name, double lat, double lng) {
		AddrList.AddrInfo a = nearStore78();
		a.name = name;
		a.mdn = "13900139000";
		a.addrdes = name + "家";
		a.lat = lat;
		a.lng = lng;
		Result r = new Result();
		ApiClient.saveAddr(a, r);
		return (AddrList.AddrInfo) r.await().data;
	}

	/**
	 * Page 0 of the logged-in user's addresses as the server now holds them, read without any
	 * screen.
	 */
	private static AddrList serverAddrs() {
		Result r = new Result();
		ApiClient.getAddrs(0, r);
		return (AddrList) r.await().data;
	}

	@Test
	public void theMineTabLoggedOutLeadsToTheLogin() {
		MainActivity main = mineTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_zorder).getVisibility());
		assertEquals(LoginTestActivity.class.getName(), opens(main, R.id.tv_myorder));
		assertEquals(LoginTestActivity.class.getName(), opens(main, R.id.tv_login));
		assertEquals(SettingActivity.class.getName(), opens(main, R.id.tv_setting));
		main.findViewById(R.id.tv_about).performClick();
		Intent about = next(main);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(server.base() + "/about.html", about.getStringExtra("url"));
	}

	@Test
	public void theMineTabLoggedInOpensEachScreen() {
		loginAs("13800138000");
		MainActivity main = mineTab();
		assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
		// The number 13800138000 shows its first three and last four digits, with the middle four
		// masked.
		assertEquals("138****8000", text(main.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(MyOrderActivity.class.getName(), opens(main, R.id.tv_myorder));
		assertEquals(MyCouponsActivity.class.getName(), opens(main, R.id.tv_mycoupon));
		assertEquals(MyAddressActivity.class.getName(), opens(main, R.id.tv_myaddress));
		assertEquals(MemberShipActivity.class.getName(), opens(main, R.id.tv_membership));
		assertEquals(SuggestionActivity.class.getName(), opens(main, R.id.tv_suggestion));
		assertEquals("自助订单", text(main.getWindow().getDecorView(), R.id.tv_zorder));
		assertEquals(ZOrderActivity.class.getName(), opens(main, R.id.tv_zorder));
		main.findViewById(R.id.tv_buyer).performClick();
		Intent buyer = next(main);
		assertEquals(WebActivity.class.getName(), buyer.getComponent().getClassName());
		assertEquals(server.base() + "/buyer.html?from=app", buyer.getStringExtra("url"));
	}

	@Test
	public void choosingASavedAddressMakesItCurrentAndTheStoreFollows() {
		loginAs("13800138050");
		AddrList.AddrInfo home = saved("朝阳", 39.9245, 116.4345);
		LocationActivity location = start(LocationActivity.class);
		ListView list = location.findViewById(R.id.lv_address);
		// The two rows are the saved address and the list's footer, as the deletion test below
		// shows with one row left.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(0);
		// The screen finishes once the chosen address and its store have been applied.
		idleUntil(location::isFinishing);
		assertEquals(home.id, MyApplication.curAddress.id);
		// These coordinates give store 79, unlike the 78 of the address that saved started from.
		assertEquals(79, MyApplication.curStore.id);
	}

	@Test
	public void theAddressesDeletedMeanwhileLeaveTheLocationScreen() {
		loginAs("13800138054");
		AddrList.AddrInfo home = saved("丙", 39.914, 116.418);
		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class).setup();
		ListView list = c.get().findViewById(R.id.lv_address);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The address is deleted through the API rather than the screen, so the list only learns
		// of it when it loads again.
		ApiClient.delAddr(home.id, new Result());
		// Waits until the server shows the deletion before the screen is resumed.
		idleUntil(() -> serverAddrs().values.isEmpty());
		// Pausing and resuming makes the screen fetch its addresses again.
		c.pause().resume();
		// only the footer is left
		idleUntil(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void anAddressIsAddedWithAPlaceFoundBySearch() {
		loginAs("13800138051");
		ActivityController<NewAddressActivity> c = Robolectric.buildActivity(NewAddressActivity.class).setup();
		NewAddressActivity form = c.get();
		View root = form.getWindow().getDecorView();
		// The phone field starts with the logged-in number.
		assertEquals("13800138051", text(root, R.id.et_phone));
		form.findViewById(R.id.btn_save).performClick();
		// Saving with no place chosen is refused with this toast before the other fields are
		// checked.
		assertEquals("请输入地址", toast());
		type(root, R.id.et_phone, "13900139001");

		form.findViewById(R.id.et_searchAddr).performClick();
		Intent intent = next(form);
		// The same intent, carrying this flag, starts the search screen below.
		assertTrue(intent.getBooleanExtra("isFromEditAddr", false));
		SearchAddressActivity search = start(SearchAddressActivity.class, intent);
		type(search.getWindow().getDecorView(), R.id.et_search, "东方");
		ListView found = search.findViewById(R.id.lv_search);
		idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		// Picking the single result closes the search at once, with no wait.
		assertTrue(search.isFinishing());

		// The form picks up the chosen place on resume and keeps the phone that was typed before
		// the search.
		c.pause().resume();
		assertEquals("东方广场", text(root, R.id.et_searchAddr));
		assertEquals("13900139001", text(root, R.id.et_phone));
		form.findViewById(R.id.et_searchAddr).performClick();
		SearchAddressActivity again = start(SearchAddressActivity.class, next(form));
		// Reopening the search fills its box with the place already chosen.
		assertEquals("东方广场", text(again.getWindow().getDecorView(), R.id.et_search));
		type(root, R.id.et_address, "3号楼");
		form.findViewById(R.id.btn_save).performClick();
		// With the place and detail filled in, the name is the next field to be checked.
		assertEquals("请输入姓名", toast());
		type(root, R.id.et_name, "李四");
		form.findViewById(R.id.btn_save).performClick();
		idleUntil(form::isFinishing);
		// This user had no addresses before, so the only one on the server is the new one.
		AddrList.AddrInfo added = serverAddrs().values.get(0);
		assertEquals("东方广场", added.addrmap);
		assertEquals("东城区", added.district);
		assertEquals("3号楼", added.addrdes);
		assertEquals("13900139001", added.mdn);
	}

	@Test
	public void anAddressIsEditedInPlace() {
		loginAs("13800138052");
		AddrList.AddrInfo home = saved("王五", 39.914, 116.418);
		MyAddressActivity addresses = start(MyAddressActivity.class);
		ListView list = addresses.findViewById(R.id.lv_address);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row, and clicking its edit control starts
		// the editor for position 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_edite).performClick();
		Intent intent = next(addresses);
		assertEquals(EditAddressActivity.class.getName(), intent.getComponent().getClassName());

		EditAddressActivity edit = start(EditAddressActivity.class, intent);
		View root = edit.getWindow().getDecorView();
		assertEquals("王五", text(root, R.id.et_name));
		assertEquals("13900139000", text(root, R.id.et_phone));
		type(root, R.id.et_name, "王六");
		edit.findViewById(R.id.btn_save).performClick();
		idleUntil(edit::isFinishing);
		AddrList all = serverAddrs();
		// A single address with the same id shows that the edit replaced the address rather than
		// adding another.
		assertEquals(1, all.values.size());
		assertEquals(home.id, all.values.get(0).id);
		assertEquals("王六", all.values.get(0).name);
	}

	@Test
	public void anAddressIsDeletedAfterConfirmingButNotTheCurrentOne() {
		loginAs("13800138053");
		AddrList.AddrInfo current = saved("甲", 39.914, 116.418);
		saved("乙", 39.92, 116.43);
		// Marking this address as current is what makes its delete refused; the test expects it at
		// row 0.
		MyApplication.curAddress = current;
		MyAddressActivity addresses = start(MyAddressActivity.class);
		ListView list = addresses.findViewById(R.id.lv_address);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_del).performClick();
		assertEquals("不能删除当前所在地址", toast());

		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_del).performClick();
		// Deleting a row that is not current asks first through a dialog, and the right button
		// confirms.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("你是否要删除此地址？", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_msg));
		confirm.findViewById(R.id.tv_dialog_right).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// The address left on the server is the current one.
		assertEquals(current.id, serverAddrs().values.get(0).id);
	}

	@Test
	public void theCurrentPositionOffersNearbyPlacesAndPicksOne() {
		deviceAtDongdan();

		CurrentAddrActivity current = start(CurrentAddrActivity.class);
		ListView nearby = current.findViewById(R.id.lv_search);
		idleUntil(() -> nearby.getAdapter() != null);
		assertEquals(2, nearby.getAdapter().getCount());
		shadowOf(nearby).performItemClick(0);
		// Picking a row sets the current address at once, before the main screen is started
		// asynchronously.
		assertEquals("东单体育中心", MyApplication.curAddress.addrmap);
		idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(current).getComponent().getClassName());
		assertEquals(78, MyApplication.curStore.id);
	}

	@Test
	public void theSearchHistoryIsKeptAndCleared() {
		// The result chosen here is stored in the search history that the next search screen
		// reads.
		SearchAddressActivity search = start(SearchAddressActivity.class, new Intent().putExtra("isFromEditAddr", true));
		type(search.getWindow().getDecorView(), R.id.et_search, "国贸");
		ListView found = search.findViewById(R.id.lv_search);
		idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);

		SearchAddressActivity again = start(SearchAddressActivity.class);
		ListView history = again.findViewById(R.id.lv_history);
		// A later search screen, started without the extra, shows the stored history.
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("国贸大厦", history.getAdapter().getItem(0));
		again.findViewById(R.id.btn_clear_history).performClick();
		assertEquals("清除成功", toast());
		// Clearing leaves the history key empty.
		assertEquals("", again.getSharedPreferences("search_history", 0).getString("history", ""));

		// an entry that finds nothing now
		again.getSharedPreferences("search_history", 0).edit().putString("history", "无此地方,").commit();
		// The entry written above ends in a comma, as a history entry does, so it gives one
		// history row.
		SearchAddressActivity third = start(SearchAddressActivity.class);
		shadowOf((ListView) third.findViewById(R.id.lv_history)).performItemClick(0);
		waitToast("没有搜索到相关数据");
		// Once the search fails, the latest dialog is no longer showing.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
