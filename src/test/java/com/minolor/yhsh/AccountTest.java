/*
 * Drives the account screens through their views: password and SMS login, registration, password
 * reset and change, cache clearing and logout, feedback, the member card, the web pages and the
 * store picker. Each test types into fields, clicks by id, and checks the toasts, finishing
 * screens and the user state held by MyApplication. The server's logged codes stand in for SMS,
 * and its recorded feedback confirms what the screens sent.
 */
package com.minolor.yhsh;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.minolor.yhsh.activity.AboutActivity;
import com.minolor.yhsh.activity.ForgetPwdActivity;
import com.minolor.yhsh.activity.GoodInfoActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MemberShipActivity;
import com.minolor.yhsh.activity.RegistTestActivity;
import com.minolor.yhsh.activity.SettingActivity;
import com.minolor.yhsh.activity.StoreActivity;
import com.minolor.yhsh.activity.SuggestionActivity;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.fragment.NoPwdLoginFragment;
import com.minolor.yhsh.fragment.PwdLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class AccountTest extends AppTest {

	/**
	 * Creates an account without the UI. It requests a code of type "1", waits for it, registers
	 * with the code the server logged for that phone and type, and fails the test if registration
	 * reports a failure.
	 */
	private static void register(String tel, String pwd) {
		Result code = new Result();
		ApiClient.reqcode(tel, "1", code);
		code.await();
		Result reg = new Result();
		ApiClient.register(tel, pwd, server.lastCode(tel, "1"), reg);
		assertNull(reg.await().fail);
	}

	/**
	 * Returns the view of the first fragment of the given class among those the login screen's
	 * fragment manager holds, and fails the test when there is none.
	 */
	private static View page(LoginTestActivity login, Class<? extends Fragment> cls) {
		for (Fragment f : login.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(cls + " not shown");
	}

	@Test
	public void passwordLoginChecksTheFieldsRefusesAWrongPasswordAndLogsIn() {
		register("13800138001", "secret");
		LoginTestActivity login = start(LoginTestActivity.class);
		View pwd = page(login, PwdLoginFragment.class);

		// With an empty phone field the click is refused with a toast, checked right away with no
		// waiting.
		login.findViewById(R.id.tv_login).performClick();
		assertEquals("手机号码不能为空", toast());

		type(pwd, R.id.et_phone, "13800138001");
		type(pwd, R.id.et_pwd, "wrong");
		login.findViewById(R.id.tv_login).performClick();
		waitToast("手机号或密码错误");
		// A wrong password keeps the login screen open.
		assertFalse(login.isFinishing());

		type(pwd, R.id.et_pwd, "secret");
		login.findViewById(R.id.tv_login).performClick();
		waitToast("登陆成功");
		assertTrue(login.isFinishing());
		// Success finishes the login screen and records the phone number on the current user.
		assertEquals("13800138001", MyApplication.curUser.mdn);
	}

	@Test
	public void smsLoginWithTheLoggedCode() {
		LoginTestActivity login = start(LoginTestActivity.class);
		((android.support.v4.view.ViewPager) login.findViewById(R.id.vp)).setCurrentItem(1);
		View sms = page(login, NoPwdLoginFragment.class);

		type(sms, R.id.et_phone, "12345");
		sms.findViewById(R.id.tv_getcode).performClick();
		// A five-digit number fails the format check before any code is requested.
		assertEquals("手机号格式不正确！", toast());

		type(sms, R.id.et_phone, "13800138002");
		sms.findViewById(R.id.tv_getcode).performClick();
		idleUntil(() -> server.lastCode("13800138002", "2") != null);
		// The countdown text starts at 59 once a type "2" code has been logged.
		assertEquals("重新发送(59)", text(sms, R.id.tv_getcode));

		type(sms, R.id.et_editcode, server.lastCode("13800138002", "2"));
		login.findViewById(R.id.tv_login).performClick();
		waitToast("登陆成功");
		assertTrue(login.isFinishing());
		assertEquals("13800138002", MyApplication.curUser.mdn);
	}

	@Test
	public void registerClosesTheLoginScreen() {
		LoginTestActivity login = start(LoginTestActivity.class);
		login.findViewById(R.id.tv_regist).performClick();
		// The register link opens the registration screen; its intent is checked, then used to
		// start it.
		Intent intent = next(login);
		assertEquals(RegistTestActivity.class.getName(), intent.getComponent().getClassName());
		RegistTestActivity reg = start(RegistTestActivity.class, intent);

		type(reg.getWindow().getDecorView(), R.id.et_phone, "13800138003");
		reg.findViewById(R.id.tv_getcode).performClick();
		idleUntil(() -> server.lastCode("13800138003", "1") != null);
		reg.findViewById(R.id.tv_regist).performClick();
		// A requested code that was never typed is refused with its own toast.
		assertEquals("验证码不能为空！", toast());

		type(reg.getWindow().getDecorView(), R.id.et_code, server.lastCode("13800138003", "1"));
		type(reg.getWindow().getDecorView(), R.id.et_pwd, "secret");
		reg.findViewById(R.id.tv_regist).performClick();
		waitToast("恭喜注册成功！");
		// A successful registration also finishes the login screen that opened it, so the test
		// idles until that happens.
		idleUntil(login::isFinishing);
		assertTrue(reg.isFinishing());
		// A positive uid shows the new account is logged in.
		assertTrue(MyApplication.curUid > 0);
	}

	@Test
	public void forgottenPasswordIsResetBySmsWhileLoggedOut() {
		register("13800138004", "old");
		LoginTestActivity login = start(LoginTestActivity.class);
		page(login, PwdLoginFragment.class).findViewById(R.id.tv_forgetPwd).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
		View root = forget.getWindow().getDecorView();

		type(root, R.id.et_set_phone, "13800138004");
		forget.findViewById(R.id.tv_getcode).performClick();
		// A password reset uses code type "3".
		idleUntil(() -> server.lastCode("13800138004", "3") != null);
		type(root, R.id.et_set_code, server.lastCode("13800138004", "3"));
		forget.findViewById(R.id.tv_confirm).performClick();
		// A correct code alone is not enough; the new password field is checked as well.
		assertEquals("密码不能为空！", toast());

		type(root, R.id.et_set_pwd, "fresh");
		forget.findViewById(R.id.tv_confirm).performClick();
		waitToast("重置密码成功");
		assertTrue(forget.isFinishing());

		Result relogin = new Result();
		MyApplication.userLogin("13800138004", "fresh", relogin);
		// Logging in again with the new password proves the reset reached the server.
		assertNotNull(relogin.await().data);
	}

	@Test
	public void passwordIsChangedWithTheOldOne() {
		loginAs("13800138005");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		View root = forget.getWindow().getDecorView();
		forget.findViewById(R.id.tv_updatepwd).performClick();
		// tv_updatepwd switches the screen to the change-password panel.
		assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_updatePwd).getVisibility());

		type(root, R.id.et_update_oldPwd, "secret");
		type(root, R.id.et_update_pwd, "abcd");
		type(root, R.id.et_update_confirmPwd, "abce");
		forget.findViewById(R.id.tv_save).performClick();
		// A confirmation that differs from the new password is refused with a toast.
		assertEquals("两次输入密码不一致", toast());

		type(root, R.id.et_update_confirmPwd, "abcd");
		forget.findViewById(R.id.tv_save).performClick();
		waitToast("密码修改成功");
		// A successful change stores the new password on the current user.
		assertEquals("abcd", MyApplication.curUser.pwd);
	}

	@Test
	public void settingsClearTheCacheAfterConfirmingAndLogOut() {
		loginAs("13800138000");
		// Logging in sets hasZorder, which logout must clear.
		assertTrue(MyApplication.hasZorder);
		SettingActivity setting = start(SettingActivity.class);
		setting.findViewById(R.id.clearcache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirmation comes up as the latest dialog, and its right button confirms.
		assertEquals("是否清除缓存?", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_msg));
		dialog.findViewById(R.id.tv_dialog_right).performClick();
		assertEquals("缓存清理完毕", toast());
		// The confirming click also closes the dialog.
		assertFalse(dialog.isShowing());

		setting.findViewById(R.id.btn_exit).performClick();
		assertEquals(0, MyApplication.curUid);
		assertFalse(MyApplication.hasZorder);
		// Logout also removes the saved user from preferences.
		assertNull(MyApplication.getInstance().getPrefString("k_current_user", null));
		Result info = new Result();
		ApiClient.getUserInfo(0, info);
		// After logout, a request for uid 0 is refused with the login prompt.
		assertEquals("请先登录", info.await().fail);
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		loginAs("13800138007");
		SuggestionActivity s = start(SuggestionActivity.class);
		s.findViewById(R.id.tv_navbar_right).performClick();
		// Empty feedback is refused before anything is sent.
		assertEquals("您输入的意见为空", toast());
		type(s.getWindow().getDecorView(), R.id.et_suggestion, "配送很快");
		s.findViewById(R.id.tv_navbar_right).performClick();
		waitToast("您的意见提交成功");
		// The first item the server recorded is the typed feedback.
		assertEquals("配送很快", server.feedback().get(0));
	}

	@Test
	public void memberCardShowsItsBarcode() {
		loginAs("13800138008");
		MemberShipActivity card = start(MemberShipActivity.class);
		ImageView pic = card.findViewById(R.id.vipcard);
		// Passes once the barcode picture has been set on the card view.
		idleUntil(() -> pic.getDrawable() != null);
	}

	@Test
	public void aboutAndGoodsPagesLoadTheirUrls() {
		AboutActivity about = start(AboutActivity.class, new Intent().putExtra("url", server.base() + "/about.html"));
		// The url extra is loaded unchanged.
		assertEquals(server.base() + "/about.html", shadowOf((WebView) about.findViewById(R.id.vb_about)).getLastLoadedUrl());

		Intent goods = new Intent().putExtra("url", server.base() + "/goods.html?id=1&_frm=yhsh_app_android").putExtra("isGoods", true);
		GoodInfoActivity page = start(GoodInfoActivity.class, goods);
		assertEquals(server.base() + "/goods.html?id=1&_frm=yhsh_app_android", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The isGoods extra gives the page the goods-details title.
		assertEquals("商品详情", text(page.getWindow().getDecorView(), R.id.tv_navbar_title));
	}

	@Test
	public void storePickerPicksAStoreInRangeAndRefusesOneOutOfRange() {
		AddrList.AddrInfo addr = new AddrList.AddrInfo();
		// The delivery address coordinates decide which stores are in range; the list shows three
		// stores.
		addr.lat = 39.9139;
		addr.lng = 116.4177;
		MyApplication.curAddress = addr;
		StoreActivity stores = start(StoreActivity.class);
		ListView list = stores.findViewById(R.id.listview);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// The store in row 2 is out of range, so the picker stays open.
		shadowOf(list).performItemClick(2);
		assertEquals("不在配送范围", toast());
		assertFalse(stores.isFinishing());

		shadowOf(list).performItemClick(1);
		// The store in row 1 becomes the current store, with id 79, and the picker closes.
		assertEquals(79, MyApplication.curStore.id);
		assertTrue(stores.isFinishing());
	}
}
