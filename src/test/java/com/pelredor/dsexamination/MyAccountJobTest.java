/*
 * Walks the my account screen for a user who logged in with remember checked. It checks the shown
 * name, phone, membership and subject. It then edits sex and email on the info screen, changes the
 * password, and logs out. The server is called directly both to change a field outside the app and
 * to read the stored user afterwards.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.ui.activity.ChangeUserInfoActivity;
import com.pelredor.dsexamination.ui.activity.LoginActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyAccountJobTest extends AppTestCase {

	@Test
	public void accountShowsTheUserChangesInfoAndPasswordAndLogsOut() throws Exception {
		String name = newUser();
		Activity login = launch();
		type(login, R.id.etUserName, name);
		type(login, R.id.etPwd, "123456");
		((CheckBox) login.findViewById(R.id.cbRememberUserNamePwd)).setChecked(true);
		click(login, R.id.btnLogin);
		Activity main = next(login);
		click(main, R.id.main_my_account);
		Activity account = next(main);
		JSONObject before = RegisterJobTest.call("login.ashx?name=" + name + "&pwd=123456").getJSONObject("userInfo");
		String phone = before.getString("phone");
		// hearFrom is set directly on the server. It must still hold its value after the app's own
		// info change, which sends sex and email.
		RegisterJobTest.call("changeUserInfo.ashx?userId=" + before.getString("userId")
				+ "&hearFrom=" + URLEncoder.encode("老师推荐", "UTF-8"));
		String shown = screen(account);
		for (String text : new String[] {name, phone, "非会员", "药学(士)"}) {
			// Each value must be followed by a line break in the screen text, so a match inside a
			// longer line does not count.
			assertTrue(text + " not in " + shown, shown.contains(text + "\n"));
		}

		find(account.getWindow().getDecorView(), "资料修改").performClick();
		Activity info = next(account);
		assertTrue(info instanceof ChangeUserInfoActivity);
		find(info.getWindow().getDecorView(), "女").performClick();
		type(info, R.id.email, "acct@example.cn");
		click(info, R.id.changeUserInfo);
		assertEquals("修改成功", toast());
		JSONObject user = RegisterJobTest.call("login.ashx?name=" + name + "&pwd=123456").getJSONObject("userInfo");
		// The chosen sex option is stored on the server as 1.
		assertEquals("1", user.getString("sex"));
		assertEquals("acct@example.cn", user.getString("email"));
		assertEquals("老师推荐", user.getString("hearFrom"));

		click(account, R.id.changePwd);
		Activity pwd = next(account);
		type(pwd, R.id.newPwd, "654321");
		type(pwd, R.id.repeatPwd, "654321");
		click(pwd, R.id.btnSurePwd);
		assertEquals("修改成功", toast());
		assertTrue(RegisterJobTest.call("login.ashx?name=" + name + "&pwd=654321").getBooleanValue("checkedOk"));

		click(account, R.id.logOut);
		Activity again = next(account);
		assertTrue(again instanceof LoginActivity);
		// After logout both fields are empty, even though remember was checked at login.
		assertEquals("", ((TextView) again.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("", ((TextView) again.findViewById(R.id.etPwd)).getText().toString());
	}
}
