/*
 * Walks one account through the backend replacement: an SMS code is requested, registration uses
 * the code the server last issued for that number, then the application's login is tried with a
 * wrong and the right password. Each await idles the main looper until its callback answers, so
 * the steps run in order.
 */
package com.minolor.yhsh;

import com.minolor.yhsh.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(AppRunner.class)
public class ApiClientTest extends AppTest {

	@Test
	public void registerWithTheSmsCodeThenLoginAndAWrongPasswordIsRefused() {
		Result code = new Result();
		ApiClient.reqcode("13800138000", "1", code);
		assertNull(code.await().fail);

		Result reg = new Result();
		ApiClient.register("13800138000", "secret", server.lastCode("13800138000", "1"), reg);
		assertEquals("13800138000", ((UserInfo) reg.await().data).mdn);

		Result wrong = new Result();
		MyApplication.userLogin("13800138000", "nope", wrong);
		assertEquals("手机号或密码错误", wrong.await().fail);
		assertEquals(0, MyApplication.curUid);

		Result login = new Result();
		MyApplication.userLogin("13800138000", "secret", login);
		assertNotNull(login.await().data);
		// reg.data was already filled by the earlier await; a good login puts the registered id
		// into curUid.
		assertEquals(((UserInfo) reg.data).id, MyApplication.curUid);
	}
}
