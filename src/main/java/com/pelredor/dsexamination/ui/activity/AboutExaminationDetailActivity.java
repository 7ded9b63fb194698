/*
 * Shows one topic: the title taken from the intent extras goes into the title bar and the
 * description into a text view. The activity must be started with an extras Bundle holding both
 * keys, as the topic list supplies.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelredor.dsexaminationyao.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class AboutExaminationDetailActivity extends BaseTitleBarActivity {
	/**
	 * Keys under which callers put the title and description strings.
	 */
	public static final String FLAG_TITLE = "flagTitle";
	public static final String FLAG_DETAIL = "flagDetail";

	@ViewInject(R.id.showDetail)
	private TextView showDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_examination);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText(getIntent().getExtras().getString(FLAG_TITLE));
		showDetail.setText(getIntent().getExtras().getString(FLAG_DETAIL));
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
