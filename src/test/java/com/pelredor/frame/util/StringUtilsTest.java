/*
 * Pins the input rules StringUtils applies to user names, passwords, phone numbers and emails, and
 * also its answer comparison, code generator and display helpers.
 */
package com.pelredor.frame.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

	@Test
	public void checksAcceptWhatTheScreensExpectAndRefuseTheRest() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(" \t"));
		assertFalse(StringUtils.isEmpty(" a"));

		// User names take 2 to 20 characters, Chinese and the underscore included; 21 letters, a
		// space or null are refused.
		assertTrue(StringUtils.isUserName("张三_01"));
		assertTrue(StringUtils.isUserName("ab"));
		assertFalse(StringUtils.isUserName("a"));
		assertFalse(StringUtils.isUserName("abcdefghijklmnopqrstu"));
		assertFalse(StringUtils.isUserName("ab cd"));
		assertFalse(StringUtils.isUserName(null));

		// A password is exactly six digits, and a leading 0 is allowed.
		assertTrue(StringUtils.isPwd("012345"));
		assertFalse(StringUtils.isPwd("12345"));
		assertFalse(StringUtils.isPwd("1234567"));
		assertFalse(StringUtils.isPwd("12345a"));

		assertTrue(StringUtils.isPhone("13912345678"));
		assertFalse(StringUtils.isPhone("12912345678"));
		assertFalse(StringUtils.isPhone("1391234567"));
		assertFalse(StringUtils.isPhone("139123456789"));

		assertTrue(StringUtils.isEmail("a.b-c@mail.example.cn"));
		assertFalse(StringUtils.isEmail("a@example"));
		assertFalse(StringUtils.isEmail("example.cn"));
		assertFalse(StringUtils.isEmail("a b@example.cn"));

		// The same letters in any order match; a missing or extra letter does not, and neither
		// does an empty or null value.
		assertTrue(StringUtils.isContaineSamChar("CA", "AC"));
		assertTrue(StringUtils.isContaineSamChar("ABD", "DBA"));
		assertFalse(StringUtils.isContaineSamChar("AB", "ABC"));
		assertFalse(StringUtils.isContaineSamChar("AB", "AC"));
		assertFalse(StringUtils.isContaineSamChar("", ""));
		assertFalse(StringUtils.isContaineSamChar(null, "A"));

		for (int i = 0; i < 50; i++) {
			// Over 50 tries, the generated code written as text must pass isPwd, so it is always
			// six digits.
			assertTrue(StringUtils.isPwd(String.valueOf(StringUtils.produceRandomVerificationCode())));
		}
		// 5405000 ms is 5405 s, which is 1 h, 30 min and 5 s.
		assertEquals("01:30:05", StringUtils.showTimeCount(5405000));
		assertEquals("a<br/>b<br/>c", StringUtils.showTextView("a\r\nb\nc"));
		assertEquals("", StringUtils.showTextView(null));
	}
}
