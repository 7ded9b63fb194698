package com.pelredor.dsexamination;

import android.app.Activity;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends AppTestCase {

	@Test
	public void loginOpensMainScreenWithTheUser() throws Exception {
		String name = newUser();
		Activity main = login(name, "123456");
		assertTrue(main instanceof MainActivity);
		assertEquals(name, MyApplication.getmInstance().getUser_2().getUserName());
		assertTrue(MyApplication.getmInstance().getCourseList().size() > 0);
	}
}
