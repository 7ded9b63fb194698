package com.pelredor.dsexamination;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.ui.activity.MainActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;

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
		assertEquals(name, MyApplication.getmInstance().getUser_2().getUserName());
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

		Activity again = launch();
		assertEquals(name, ((TextView) again.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.etPwd)).getText().toString());
	}
}
