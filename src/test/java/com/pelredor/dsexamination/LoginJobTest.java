/*
 * Covers the login screen. A successful login opens the main screen and loads the user and the
 * course list into the application. Empty fields and a wrong password keep the login screen with a
 * toast. An unreachable server is reported without leaving a dialog behind. The remember box
 * refills both fields on the next launch.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.ui.activity.MainActivity;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends AppTestCase {

	@Test
	public void loginOpensMainScreenWithTheUser() throws Exception {
		String name = newUser();
		Activity main = login(name, "123456");
		assertTrue(main instanceof MainActivity);
		assertEquals(name, MyApplication.getmInstance().getCurrentUser().getUserName());
		assertTrue(MyApplication.getmInstance().getCourseList().size() > 0);
	}

	@Test
	public void emptyFieldOrWrongPasswordKeepsTheLoginScreen() throws Exception {
		String name = newUser();
		Activity login = launch();
		type(login, R.id.etUserName, name);
		click(login, R.id.btnLogin);
		assertEquals("用户名或者密码为空", toast());
		type(login, R.id.etPwd, "654321");
		click(login, R.id.btnLogin);
		assertEquals("密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// the server can't be reached: the failure is told and no progress dialog is left
		ServerSocket closed = new ServerSocket(0);
		// Binding port 0 and closing the socket again yields a local port with no listener, so
		// requests sent there fail to connect.
		final String nowhere = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		// HttpUtil keeps its client in a static field. Swapping it by reflection rewrites the test
		// server's base URL to the dead port for requests sent through this send overload.
		Field client = HttpUtil.class.getDeclaredField("httpUtils");
		client.setAccessible(true);
		Object real = client.get(null);
		client.set(null, new HttpUtils() {
			@Override
			public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
				super.send(method, url.replace(server.baseUrl(), nowhere), params, callBack);
			}
		});
		try {
			type(login, R.id.etPwd, "123456");
			click(login, R.id.btnLogin);
		} finally {
			// The real client is restored in finally, so a failing click cannot leave later tests
			// pointed at the dead port.
			client.set(null, real);
		}
		assertEquals("服务器异常，请稍后再试", toast());
		assertNull(dialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedNameAndPasswordRefillTheFieldsNextStart() throws Exception {
		String name = newUser();
		Activity login = launch();
		type(login, R.id.etUserName, name);
		type(login, R.id.etPwd, "123456");
		((CheckBox) login.findViewById(R.id.cbRememberUserNamePwd)).setChecked(true);
		click(login, R.id.btnLogin);
		assertTrue(next(login) instanceof MainActivity);

		// A fresh launch must read the remembered name and password back into the fields.
		Activity again = launch();
		assertEquals(name, ((TextView) again.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.etPwd)).getText().toString());
	}
}
