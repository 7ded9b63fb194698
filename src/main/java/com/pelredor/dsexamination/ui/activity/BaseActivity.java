/*
 * Base for screens: hides the window title, offers logging and toast helpers, owns one progress
 * dialog and a color theme that all instances share. The two theme colors are static, so switching
 * to black or white style in one activity changes the values every activity reads; each subclass
 * decides in setColorStyle how to apply them. finish also plays a right-slide exit animation.
 */
package com.pelredor.dsexamination.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.ToastUtils;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Static, so one change applies to every activity in the process.
	 */
	public static int windowBackgroupColor = Color.WHITE;
	public static int textColor = Color.BLACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

	}

	/* 打印信息log */
	protected void logMsg(String msg) {
		DebugUtils.logMsg(msg);
	}

	/* 异常信息log */
	protected void logError(String msgError) {
		DebugUtils.logError(msgError);
	}

	/* toast信息 */
	protected void toastMsg(String msg) {
		ToastUtils.toastMsg(this, msg);
	}

	public void turnToBalckStyle() {
		windowBackgroupColor = Color.BLACK;
		textColor = Color.WHITE;
		setColorStyle();
	}

	public void turnToWhiteStyle() {
		windowBackgroupColor = Color.WHITE;
		textColor = Color.BLACK;
		setColorStyle();
	}

	public abstract void setColorStyle();

	public ProgressDialog dialogProgress;

	public void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field, so dismissProgressDialog
		// reaches only the latest one.
		dialogProgress = new ProgressDialog(this);
		dialogProgress.setTitle("请求中");
		dialogProgress.setMessage("请稍候。。。。");
		dialogProgress.show();
		logMsg("展示进度框了");
	}

	public void dismissProgressDialog() {
		// Does nothing when no dialog was created or it is no longer showing.
		if (dialogProgress != null && dialogProgress.isShowing()) {
			dialogProgress.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that it replaces the exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
