/*
 * Covers order confirmation, payment, the order lists and details, self-service orders and the
 * coupon screens against the test server. Helpers make a temp order for store 78, or a placed
 * order, directly through ApiClient, each waiting on a Result. serverOrder reads an order back so
 * tests can check what the server stored after the screens acted. Tests start the screens with
 * these objects as intent extras, drive them with clicks and typed text, wait with idleUntil for
 * replies, and switch network off to make requests fail.
 */
package com.minolor.yhsh;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minolor.yhsh.activity.CouponActivity;
import com.minolor.yhsh.activity.MyCouponActivity;
import com.minolor.yhsh.activity.MyCouponsActivity;
import com.minolor.yhsh.activity.MyOrderActivity;
import com.minolor.yhsh.activity.OrderActivity;
import com.minolor.yhsh.activity.OrderDetailActivity;
import com.minolor.yhsh.activity.OrderGoodsInfoActivity;
import com.minolor.yhsh.activity.OrderPayActivity;
import com.minolor.yhsh.activity.OrderSuccessActicity;
import com.minolor.yhsh.activity.ZOrderActivity;
import com.minolor.yhsh.activity.ZOrderDetailActivity;
import com.minolor.yhsh.bean.OrderArgInfo;
import com.minolor.yhsh.bean.OrderInfo;
import com.minolor.yhsh.bean.OrderList;
import com.minolor.yhsh.bean.TempOrderInfo;
import com.minolor.yhsh.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class OrderTest extends AppTest {

	/** a temp order for goods of store 78, as the cart's checkout makes it */
	private static TempOrderInfo temp(String vs) {
		// Set first so the current address belongs to store 78, the same store id passed to
		// createTempOrder.
		MyApplication.curAddress = nearStore78();
		Result r = new Result();
		// Each ';'-ended segment of vs is one goods line: the two segments in
		// theOrdersGoodsAreListed give two rows.
		ApiClient.createTempOrder(78, 0, 116.418, 39.914, 1, "东城区", "东单体育中心", vs, r);
		return (TempOrderInfo) r.await().data;
	}

	private static OrderActivity confirm(TempOrderInfo t) {
		OrderActivity order = start(OrderActivity.class, new Intent().putExtra("tempOrderInfo", t));
		// The points count is filled in only when the user's data arrives, so a non-empty text
		// marks the screen as loaded.
		idleUntil(() -> !"".equals(text(order.getWindow().getDecorView(), R.id.tv_pointNum)));
		return order;
	}

	private static OrderInfo placed(int dispatch, int payonline) {
		OrderArgInfo a = new OrderArgInfo();
		a.tempid = temp("1,2;").id;
		a.dispatchType = dispatch;
		a.payonline = payonline;
		// The remaining arguments are fixed; only dispatch and payonline vary between callers.
		a.discountids = "0,";
		a.prepay = "";
		a.addrdes = "1号楼";
		a.name = "张三";
		a.mdn = "13800138000";
		Result r = new Result();
		ApiClient.createOrder(a, r);
		return (OrderInfo) r.await().data;
	}

	private static OrderInfo serverOrder(int id) {
		Result r = new Result();
		ApiClient.getOrder(id, r);
		return (OrderInfo) r.await().data;
	}

	@Test
	public void aPickupOrderPaidInTheShopIsPlaced() {
		loginAs("13800138040");
		OrderActivity order = confirm(temp("1,2;"));
		// The pickup section shows by default, before any dispatch choice is made.
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_pickup).getVisibility());
		((RadioButton) order.findViewById(R.id.rb_offlinepay)).setChecked(true);
		order.findViewById(R.id.tv_submit).performClick();
		idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent success = next(order);
		assertEquals(OrderSuccessActicity.class.getName(), success.getComponent().getClassName());
		assertEquals(OrderActivity.CASH, success.getIntExtra("paytype", 0));
		OrderInfo placed = (OrderInfo) success.getSerializableExtra("order");
		// The server gives this cash pickup order stat 8, against 1 for a delivery order awaiting
		// online pay and 6 after a cancel.
		assertEquals(8, serverOrder(placed.id).stat);

		OrderSuccessActicity done = start(OrderSuccessActicity.class, success);
		assertEquals("¥3.00", text(done.getWindow().getDecorView(), R.id.tv_price));
		assertEquals(View.VISIBLE, done.findViewById(R.id.tv_pickup_tips).getVisibility());
		done.findViewById(R.id.tv_lookorder).performClick();
		// The order screen is requested with the placed order's id.
		assertEquals(placed.id, next(done).getIntExtra("orderid", 0));
	}

	/** the first coupon group's chooser, and its i-th coupon chosen */
	private static void pickCoupon(OrderActivity order, int i) {
		// The chooser is found by id 0 inside ll_coupon, not by a resource id.
		order.findViewById(R.id.ll_coupon).findViewById(0).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(CouponActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Takes the chooser's start off the order's queue, so the later wait after submit only
		// finds the payment screen.
		next(order);
		CouponActivity coupons = start(CouponActivity.class, pick.intent);
		ListView list = coupons.findViewById(R.id.lv_listview);
		// Three coupons are offered for these goods; the delivery test picks indexes 2 and then 1.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(i);
		// Hands the coupon screen's result intent back to the order with code 1, as a return from
		// the chooser would.
		shadowOf(order).receiveResult(pick.intent, 1, shadowOf(coupons).getResultIntent());
	}

	@Test
	public void aDeliveryOrderWithACouponAndPointsGoesToPayment() {
		loginAs("13800138041");
		OrderActivity order = confirm(temp("29,3;"));
		View root = order.getWindow().getDecorView();
		// The group's second child is delivery, which adds the 6.00 freight.
		tap(((RadioGroup) order.findViewById(R.id.rg_patchway)).getChildAt(1));
		assertEquals("¥6.00", text(root, R.id.tv_freight));

		// 免运费券, then 满50减10 in its place: the freight comes back
		pickCoupon(order, 2);
		assertEquals("¥0.00", text(root, R.id.tv_freight));
		pickCoupon(order, 1);
		// Replacing the coupon adds back the freight that the free-freight coupon had removed.
		assertEquals("¥6.00", text(root, R.id.tv_freight));

		type(root, R.id.et_point, "100");
		// 54.00 of goods + 6.00 freight - 10.00 coupon - 1.00 of points
		assertEquals("¥49.00", text(root, R.id.tv_final_price));
		// points past the balance are not deducted; a wallet amount begun with its point is none yet
		type(root, R.id.et_point, "100000");
		assertEquals("超过当前可用积分", text(root, R.id.tv_tips));
		// No points are deducted here: 54.00 + 6.00 - 10.00 = 50.00.
		assertEquals("¥50.00", text(root, R.id.tv_final_price));
		type(root, R.id.et_money, ".");
		type(root, R.id.et_point, "100");
		assertEquals("¥49.00", text(root, R.id.tv_final_price));
		order.findViewById(R.id.tv_submit).performClick();
		// With delivery chosen, the detail address is checked before the order is submitted.
		assertEquals("请输入详细地址", toast());

		type(root, R.id.et_address, "1号楼101");
		type(root, R.id.et_name, "张三");
		order.findViewById(R.id.tv_submit).performClick();
		idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = next(order);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		OrderInfo placed = serverOrder(((OrderInfo) pay.getSerializableExtra("order")).id);
		// stat 1 for this delivery order awaiting online pay, against 8 for the pickup order paid
		// in the shop.
		assertEquals(1, placed.stat);
		// Amounts are in cents: paypostage 600 matches the ¥6.00 freight.
		assertEquals(4400, placed.paytotal);
		assertEquals(600, placed.paypostage);
		assertEquals("1号楼101", placed.addr.addrdes);
		Result me = new Result();
		ApiClient.getUserInfo(0, me);
		// The points balance left after the 100 typed were used.
		assertEquals(400, ((UserInfo) me.await().data).point);
	}

	@Test
	public void paymentStaysUnpaidUntilTheOrderIsPaid() {
		loginAs("13800138042");
		OrderInfo unpaid = placed(2, 1);
		ActivityController<OrderPayActivity> c = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("order", unpaid)).setup();
		OrderPayActivity pay = c.get();
		pay.findViewById(R.id.btn_pay).performClick();
		// Pay is clicked before any method is chosen, so it goes the WeChat way and fails with
		// this toast.
		assertEquals("请先安装微信客户端！", toast());

		pay.findViewById(R.id.ly_pay_alipay).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		settle();
		// Paying with Alipay here leaves the order unpaid on the server and starts no screen.
		assertEquals(0, serverOrder(unpaid.id).payfinish);
		assertTrue(shadowOf(pay).peekNextStartedActivity() == null);

		server.markPaid(unpaid.id, 3);
		// Resuming makes the screen check the order again, which the server now marks as paid.
		c.pause().resume();
		waitToast("支付成功");
		assertEquals(OrderSuccessActicity.class.getName(), next(pay).getComponent().getClassName());
	}

	@Test
	public void theWeChatRefreshBroadcastRegistersTheAppAgain() {
		// Cleared so that the wait below passes only once the broadcast handler sets it again.
		MyApplication.wxapi = null;
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idleUntil(() -> MyApplication.wxapi != null);
	}

	@Test
	public void myOrdersByTabWithPaging() {
		loginAs("13800138043");
		// Eleven unpaid orders plus one paid in the shop make 12, more than one page of 10.
		for (int i = 0; i < 11; i++) {
			placed(2, 1);
		}
		placed(1, 0);
		MyOrderActivity mine = start(MyOrderActivity.class);
		ListView all = (ListView) all(mine.findViewById(R.id.pager), R.id.list_myorder_datas).get(0);
		// Footers are subtracted so that only order rows count; the first load holds 10.
		idleUntil(() -> all.getAdapter().getCount() - all.getFooterViewsCount() == 10);
		// loadData(false) fetches the next page, which adds the remaining 2.
		mine.loadData(false);
		idleUntil(() -> all.getAdapter().getCount() - all.getFooterViewsCount() == 12);

		mine.findViewById(R.id.tabname1).performClick();
		((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
		// The unpaid tab's first page holds 10 of the 11 unpaid orders.
		ListView unpaid = (ListView) all(mine.findViewById(R.id.pager), R.id.list_myorder_datas).get(1);
		idleUntil(() -> unpaid.getAdapter().getCount() - unpaid.getFooterViewsCount() == 10);
		View row = unpaid.getAdapter().getView(0, null, unpaid);
		assertEquals("待支付", text(row, R.id.txt_status));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pay).getVisibility());
	}

	@Test
	public void anUnpaidOrderIsCancelledThenDeletedFromItsDetail() {
		loginAs("13800138044");
		OrderInfo unpaid = placed(2, 1);
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderid", unpaid.id));
		View root = detail.getWindow().getDecorView();
		// Waits for the detail to load before its fields are read.
		idleUntil(() -> "待支付".equals(text(root, R.id.tv_status)));
		assertEquals(unpaid.orderno, text(root, R.id.tv_orderno));
		detail.findViewById(R.id.btn_cancel).performClick();
		idleUntil(() -> "已取消".equals(text(root, R.id.tv_status)));
		// Cancelling sets stat to 6 on the server and shows the delete button.
		assertEquals(6, serverOrder(unpaid.id).stat);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_del).getVisibility());

		detail.findViewById(R.id.btn_del).performClick();
		idleUntil(detail::isFinishing);
		Result gone = new Result();
		ApiClient.getOrder(unpaid.id, gone);
		// The server reports a deleted order with this failure message.
		assertEquals("订单不存在", gone.await().fail);
	}

	@Test
	public void theOrdersGoodsAreListed() {
		loginAs("13800138045");
		OrderActivity order = confirm(temp("1,2;21,1;"));
		order.findViewById(R.id.rl_goodslist).performClick();
		Intent intent = next(order);
		OrderGoodsInfoActivity goods = start(OrderGoodsInfoActivity.class, intent);
		ListView list = goods.findViewById(R.id.lv_goods);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second goods line given in vs.
		assertEquals("苹果", text(list.getAdapter().getView(1, null, list), R.id.tv_goods_name));
	}

	@Test
	public void selfServiceOrdersPageAndShowTheirDate() {
		loginAs("13800138000");
		ZOrderActivity z = start(ZOrderActivity.class);
		ListView list = z.findViewById(R.id.lv);
		idleUntil(() -> list.getAdapter().getCount() == 5);
		// The server time 1797000000 is in seconds, and multiplying by 1000 gives the milliseconds
		// that Date takes; the format uses the default time zone.
		String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1797000000L * 1000));
		assertEquals(expected, text(list.getAdapter().getView(0, null, list), R.id.tv_time));

		shadowOf(list).performItemClick(0);
		Intent intent = next(z);
		// The first row's order id is passed on as orderId.
		assertEquals(9001, intent.getIntExtra("orderId", 0));
		ZOrderDetailActivity detail = start(ZOrderDetailActivity.class, intent);
		View root = detail.getWindow().getDecorView();
		idleUntil(() -> expected.equals(text(root, R.id.tv_ordertime)));
		assertEquals(2, ((android.widget.LinearLayout) detail.findViewById(R.id.ll)).getChildCount());

		// a detail that does not come leaves no loading view over the screen
		network(false);
		// The same intent again, this time with the network off, so the detail load fails and
		// shows a toast.
		ZOrderDetailActivity failed = start(ZOrderDetailActivity.class, intent);
		idleUntil(() -> toast() != null);
		assertEquals(View.GONE, failed.findViewById(R.id.layout_content_progress).getVisibility());
	}

	@Test
	public void bothCouponScreensListTheUsersCoupons() {
		loginAs("13800138046");
		MyCouponsActivity tabs = start(MyCouponsActivity.class);
		ListView unused = (ListView) all(tabs.findViewById(R.id.pager), R.id.list).get(0);
		// The unused-coupons tab on page 0 lists 2 rows.
		idleUntil(() -> rows(unused) == 2);

		MyCouponActivity single = start(MyCouponActivity.class);
		ListView list = single.findViewById(R.id.lv_coupon);
		// This screen lists 4 coupons for the same user, against the 2 on the unused tab.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("代金券", text(row, R.id.tv_coupon_type));
		assertEquals("¥10.00", text(row, R.id.tv_coupon_money));
		// the row taken again for a coupon with no face value shows no amount
		assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.tv_coupon_money));
	}

	@Test
	public void aCouponTabThatFailedLoadsWhenShownAgain() {
		loginAs("13800138047");
		// The first load fails with the network off and shows a toast.
		network(false);
		MyCouponsActivity tabs = start(MyCouponsActivity.class);
		idleUntil(() -> toast() != null);
		network(true);
		android.support.v4.view.ViewPager pager = tabs.findViewById(R.id.pager);
		// Moving to page 1 and back shows page 0 again, which then loads now that the network is
		// on.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		ListView unused = (ListView) all(pager, R.id.list).get(0);
		idleUntil(() -> rows(unused) == 2);
	}
}
