/*
 * Calls AdministratorHttpDao's register, login and changeUserInfo with input that should be
 * refused. For each call it checks the toast and that only the error callback ran, with no request
 * answer. It then registers a new account, expecting a server answer, and repeats valid calls with
 * every network disconnected. events records callbacks in order, so a refusal shows as "error;"
 * alone and a success as "right;" followed by the answer.
 */
package com.pelredor.dsexamination.control.interfaces;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelredor.dsexamination.AppTestCase;
import com.pelredor.dsexamination.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdministratorHttpDaoTest extends AppTestCase {

	private final StringBuilder events = new StringBuilder();

	private final RequestCallBack<String> answer = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			events.append("answer:").append(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			events.append("failure");
		}
	};

	private final InputCheckInterface check = new InputCheckInterface() {
		@Override
		public void aftreCheckRight() {
			events.append("right;");
		}

		@Override
		public void aftreCheckError() {
			events.append("error;");
		}
	};

	/**
	 * Settles pending work first so a late callback would still be seen, then clears events and
	 * toasts for the next case.
	 */
	private void refused(String message) {
		settle();
		assertEquals(message, toast());
		assertTrue(events.toString(), events.toString().startsWith("error;"));
		assertTrue(events.toString(), !events.toString().contains("right") && !events.toString().contains("answer"));
		events.setLength(0);
		ShadowToast.reset();
	}

	@Test
	public void inputChecksRefuseBeforeAnyRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		AdministratorHttpDao dao = AdministratorHttpDao.getInstance(activity);

		// The phone " " counts as empty, "u" is too short a user name, "12345a" is not all digits,
		// and "1391234567" has only 10 digits.
		dao.register("user_ok", "123456", " ", "21", answer, check);
		refused(AdministratorHttpDao.IS_EMPTY);
		dao.register("u", "123456", "13912345678", "21", answer, check);
		refused(AdministratorHttpDao.IS_NOT_USER_NAME);
		dao.register("user_ok", "12345a", "13912345678", "21", answer, check);
		refused(AdministratorHttpDao.IS_NOT_PWD);
		dao.register("user_ok", "123456", "1391234567", "21", answer, check);
		refused(AdministratorHttpDao.IS_NOT_PHONE);
		dao.login("user_ok", "", answer, check);
		refused("用户名或者密码为空");
		dao.changeUserInfo("", null, "0", null, null, null, null, null, answer, check);
		refused(AdministratorHttpDao.LOGIN_AGAIN);

		// With a user id given, the malformed email is the only thing left to refuse.
		dao.changeUserInfo("1", null, "0", null, null, null, null, "a@example", answer, check);
		refused(AdministratorHttpDao.IS_NOT_EMAIL);

		// Name and phone change with System.nanoTime. For 123456789012345 the name is dao12345 and
		// the phone is 136 plus 56789012, 11 digits in all, because %08d pads to eight.
		String name = "dao" + System.nanoTime() % 100000;
		String phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
		ShadowToast.reset();
		dao.register(name, "123456", phone, "21", answer, check);
		settle();
		assertNull(toast());
		// A valid registration calls the check's right hook first, then the answer, whose text
		// holds "checkedOk":true.
		assertTrue(events.toString(), events.toString().startsWith("right;answer:")
				&& events.toString().contains("\"checkedOk\":true"));
		events.setLength(0);

		// Every network is marked disconnected, so calls that are otherwise valid are refused with
		// the network toast before any request.
		for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		dao.register(name + "x", "123456", "13712345678", "21", answer, check);
		refused("请检查网络连接");
		dao.login(name, "123456", answer, check);
		refused("请检查网络连接");
		dao.changeUserInfo("1", null, "0", null, null, null, null, null, answer, check);
		refused("请检查网络连接");
	}
}
