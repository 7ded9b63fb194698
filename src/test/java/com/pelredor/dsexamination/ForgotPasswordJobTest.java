/*
 * Drives the forgot-password flow for a freshly created user. The phone number comes from the
 * server's login reply. Pressing change without a code must be refused. Sending a code must
 * succeed, and once it is typed the change screen opens. The new password is set there, and a
 * final login with it must reach the main screen.
 */
package com.pelredor.dsexamination;

import android.app.Activity;

import com.pelredor.dsexamination.ui.activity.ChangePwdActivity;
import com.pelredor.dsexamination.ui.activity.MainActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordJobTest extends AppTestCase {

	@Test
	public void codeBySmsLetsTheUserSetANewPassword() throws Exception {
		String name = newUser();
		String phone = RegisterJobTest.call("login.ashx?name=" + name + "&pwd=123456")
				.getJSONObject("userInfo").getString("phone");
		Activity login = launch();
		click(login, R.id.forgetPwd);
		Activity forgot = next(login);
		type(forgot, R.id.fillinPhone, phone);
		click(forgot, R.id.btnChangePwd);
		assertEquals("请先获取验证码", toast());
		click(forgot, R.id.sendVerificationCode);
		assertEquals("发送成功", toast());
		// RegisterJobTest.code supplies the value for the verification field; it is typed only
		// after sending has succeeded.
		type(forgot, R.id.fillInvitationCode, RegisterJobTest.code(phone));
		click(forgot, R.id.btnChangePwd);

		Activity change = next(forgot);
		assertTrue(change instanceof ChangePwdActivity);
		type(change, R.id.newPwd, "654321");
		type(change, R.id.repeatPwd, "654321");
		click(change, R.id.btnSurePwd);
		assertEquals("修改成功", toast());
		assertTrue(login(name, "654321") instanceof MainActivity);
	}
}
