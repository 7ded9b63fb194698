/*
 * Drives registration under Robolectric through the login and register screens, and checks both
 * what the screens show and what the server reports afterwards. The tests chain openRegister,
 * register and the profile screen. call then fetches a login answer as JSON, so the stored fields
 * can be compared with what was typed. Phone numbers and user names are made distinct from a
 * shared counter and the clock, so repeated runs against the same server do not hit "该手机号已注册".
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.ui.activity.FillInUserInfoActivity;
import com.pelredor.dsexamination.ui.activity.RegisterSuccessActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RegisterJobTest extends AppTestCase {

	/**
	 * Static and shared by all tests, so two values made in the same nanosecond still differ by
	 * the counter.
	 */
	private static final AtomicInteger count = new AtomicInteger();

	/** Taps the list item with this text in the dialog that shows. */
	static void choose(String item) {
		// Expects the latest dialog to be an AlertDialog with a list; any other dialog fails with
		// a ClassCastException.
		ListView list = ((AlertDialog) dialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				// Clicks with a null view, and with position and id both i; settle then runs the
				// dialog's listener before the caller goes on.
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		// Reached only when no item's toString equals the text exactly.
		fail("no " + item + " in the dialog");
	}

	/** An answer of the server replacement, e.g. call("login.ashx?name=a&pwd=b"). */
	static JSONObject call(String query) throws Exception {
		// The query is appended without encoding, so callers must pass URL-safe text.
		InputStream in = new URL(server.baseUrl() + "DataInterface/" + query).openStream();
		try {
			// The "\A" delimiter makes Scanner return the whole stream as one token; the finally
			// block closes the stream even when parsing throws.
			return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	static String phone() {
		// Microseconds plus the counter, taken modulo 10^8, give at most eight digits, and %08d
		// pads them. For example, 4321 becomes "00004321", so the number is "13700004321", eleven
		// digits in all.
		return "137" + String.format("%08d", (System.nanoTime() / 1000 + count.incrementAndGet()) % 100000000L);
	}

	static String code(String phone) {
		// The last six characters of the latest SMS to this phone are taken as the code; a text
		// shorter than six characters throws.
		String sms = server.lastSms(phone);
		return sms.substring(sms.length() - 6);
	}

	private Activity openRegister() throws Exception {
		Activity login = launch();
		click(login, R.id.register);
		return next(login);
	}

	/** Registers on the register screen and returns the screen that it opens. */
	private Activity register(String name, String phone) throws Exception {
		Activity reg = openRegister();
		// The subject is chosen before anything else is typed; the dialog needs both the list tap
		// and the "确定" confirmation.
		click(reg, R.id.subjectType);
		choose("药学(士)");
		clickInDialog("确定");
		type(reg, R.id.etUserName, name);
		type(reg, R.id.etPwd, "123456");
		type(reg, R.id.etPhone, phone);
		click(reg, R.id.sendVerificationCode);
		// The code can only be read from the server after this send has succeeded.
		assertEquals("发送成功", toast());
		type(reg, R.id.etVerificationCode, code(phone));
		click(reg, R.id.btnRegister);
		assertEquals("注册成功", toast());
		return next(reg);
	}

	@Test
	public void registeringCreatesTheUserAndAsksForTheProfile() throws Exception {
		// The counter plus up to four digits of the clock keep names unique across tests and runs.
		String name = "reg" + count.incrementAndGet() + System.nanoTime() % 10000;
		String phone = phone();
		Activity success = register(name, phone);
		assertTrue(success instanceof RegisterSuccessActivity);
		click(success, R.id.btnSure);
		assertTrue(next(success) instanceof FillInUserInfoActivity);

		JSONObject user = call("login.ashx?name=" + name + "&pwd=123456").getJSONObject("userInfo");
		assertEquals(phone, user.getString("phone"));
		// The server is expected to store the subject "21" for the 药学(士) choice made in register.
		assertEquals("21", user.getString("subject"));
		// Registration also logs the user in, so the app's current user carries the server's
		// userId.
		assertEquals(user.getString("userId"), MyApplication.getmInstance().getCurrentUser().getUserId());
	}

	@Test
	public void registerRefusesMissingOrWrongPhoneAndCode() throws Exception {
		Activity reg = openRegister();
		// The checks run in this order: empty phone, malformed phone, register before any code was
		// sent, then the already registered 13800000000.
		click(reg, R.id.sendVerificationCode);
		assertEquals("请输入您的手机号码", toast());
		type(reg, R.id.etPhone, "1390000");
		click(reg, R.id.sendVerificationCode);
		assertEquals("请输入正确的手机号码", toast());
		click(reg, R.id.btnRegister);
		assertEquals("请先获取验证码", toast());
		type(reg, R.id.etPhone, "13800000000");
		click(reg, R.id.sendVerificationCode);
		assertEquals("该手机号已注册", toast());

		String phone = phone();
		type(reg, R.id.etPhone, phone);
		click(reg, R.id.sendVerificationCode);
		assertEquals("发送成功", toast());
		click(reg, R.id.btnRegister);
		assertEquals("请输入验证码", toast());
		// Picks a code that is certain to differ from the real one.
		type(reg, R.id.etVerificationCode, code(phone).equals("111111") ? "222222" : "111111");
		click(reg, R.id.btnRegister);
		assertEquals("验证码错误", toast());
		type(reg, R.id.etVerificationCode, code(phone));
		// Right code but a different phone: the code is bound to the phone that received it.
		type(reg, R.id.etPhone, phone());
		click(reg, R.id.btnRegister);
		assertEquals("手机号与验证码不匹配", toast());
		type(reg, R.id.etPhone, phone);
		click(reg, R.id.btnRegister);
		// No subject was chosen in this test, so even with phone and code right the app refuses.
		assertEquals("请选择课程", toast());
		// None of the refusals above opened another screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void profileIsStoredOnTheServer() throws Exception {
		String name = "pro" + count.incrementAndGet() + System.nanoTime() % 10000;
		Activity success = register(name, phone());
		click(success, R.id.btnSure);
		Activity fill = next(success);

		// Options are found by their visible text, so the two radio groups are set without knowing
		// their ids.
		find(fill.getWindow().getDecorView(), "女").performClick();
		find(fill.getWindow().getDecorView(), "往届").performClick();
		click(fill, R.id.birthday);
		// The birthday field starts a date screen for result; it is built here from the intent's
		// component and given the same intent.
		ShadowActivity.IntentForResult forDate = shadowOf(fill).getNextStartedActivityForResult();
		Activity date = Robolectric.buildActivity(
				Class.forName(forDate.intent.getComponent().getClassName()).asSubclass(Activity.class),
				forDate.intent).setup().get();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1990, 4, 20);
		click(date, R.id.date_ok);
		assertTrue(date.isFinishing());
		Intent result = shadowOf(date).getResultIntent();
		// Hands the date screen's result back to the profile screen, as the system would after
		// finish.
		shadowOf(fill).receiveResult(forDate.intent, shadowOf(date).getResultCode(), result);
		// updateDate takes a zero-based month, so month 4 appears as 05.
		assertEquals("1990-05-20", ((TextView) fill.findViewById(R.id.birthday)).getText().toString());

		Spinner hearFrom = (Spinner) fill.findViewById(R.id.spinnerHearFrom);
		// Position 1 is expected to be stored as "朋友介绍" (checked below).
		hearFrom.setSelection(1);
		click(fill, R.id.province);
		choose("广东");
		click(fill, R.id.city);
		choose("深圳");
		click(fill, R.id.area);
		choose("南山区");
		type(fill, R.id.email, "pro@example");
		click(fill, R.id.btnSubmit);
		// An address without a dot in its domain part is refused before anything is sent.
		assertEquals("请输入正确的邮箱地址", toast());
		type(fill, R.id.email, "pro@example.cn");
		click(fill, R.id.btnSubmit);
		assertEquals("修改成功", toast());
		assertTrue(fill.isFinishing());

		JSONObject user = call("login.ashx?name=" + name + "&pwd=123456").getJSONObject("userInfo");
		// "女" is stored as sex "1" and "往届" as session "1".
		assertEquals("1", user.getString("sex"));
		assertEquals("1", user.getString("session"));
		assertEquals("1990-05-20", user.getString("birthday"));
		assertEquals("朋友介绍", user.getString("hearFrom"));
		// Province, city and area are joined with hyphens in that order.
		assertEquals("广东-深圳-南山区", user.getString("address"));
		assertEquals("pro@example.cn", user.getString("email"));
	}
}
