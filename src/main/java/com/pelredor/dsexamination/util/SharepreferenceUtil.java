/*
 * Wraps one private preferences file that holds the saved login: user id, name, password and test
 * time. Every save commits at once, and the getters return "" or 0 when nothing has been saved
 * yet. Each newInstance opens the same named file, so separate instances see the same values.
 */
package com.pelredor.dsexamination.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的登录信息：用户id、用户名、密码和考试时间
 */
public class SharepreferenceUtil {

	private static final String FILE_NAME = "dsexamination_user";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_USER_PWD = "userPwd";
	private static final String KEY_TEST_TIME = "testTime";

	private SharedPreferences sp;

	private SharepreferenceUtil(Context context) {
		// MODE_PRIVATE limits the file to this app.
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharepreferenceUtil newInstance(Context context) {
		return new SharepreferenceUtil(context);
	}

	public void saveUserId(String userId) {
		// commit() writes synchronously and blocks the calling thread until the write is done; the
		// same holds for the other savers.
		sp.edit().putString(KEY_USER_ID, userId).commit();
	}

	public String getUserId() {
		return sp.getString(KEY_USER_ID, "");
	}

	public void saveUserName(String userName) {
		sp.edit().putString(KEY_USER_NAME, userName).commit();
	}

	public String getUserName() {
		return sp.getString(KEY_USER_NAME, "");
	}

	public void saveUserPwd(String userPwd) {
		sp.edit().putString(KEY_USER_PWD, userPwd).commit();
	}

	public String getUserPwd() {
		return sp.getString(KEY_USER_PWD, "");
	}

	/** 保存考试时间（分钟） */
	public void saveTextTime(int testTime) {
		sp.edit().putInt(KEY_TEST_TIME, testTime).commit();
	}

	public int getTextTime() {
		// Returns 0 when no test time has been saved.
		return sp.getInt(KEY_TEST_TIME, 0);
	}
}
