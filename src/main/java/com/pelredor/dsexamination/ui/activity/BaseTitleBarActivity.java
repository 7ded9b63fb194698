/*
 * Places each screen's layout under a shared title bar and exposes the title-bar setters to
 * subclasses. setContentView inflates a container holding the CustomTitleBar, adds the requested
 * layout to it at full size, installs the container, registers the activity with ActivityUtils and
 * runs xUtils injection on the content. Subclasses must call setContentView(int) before any title
 * setter or injected field is used, because titleBar and the injected views stay null until then.
 */
package com.pelredor.dsexamination.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.widget.titlebar.CustomTitleBar;
import com.lidroid.xutils.ViewUtils;

public class BaseTitleBarActivity extends BaseActivity {

	public CustomTitleBar titleBar;
	public LinearLayout contentView;

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout layout_LinearLayout_contain_titlebar ;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_LinearLayout_contain_titlebar = (LinearLayout) inflater.inflate(
				R.layout.layout_linearlayout_contain_titlebar, null, true);
		titleBar = (CustomTitleBar) layout_LinearLayout_contain_titlebar
				.findViewById(R.id.titleBar);
		contentView = (LinearLayout) inflater.inflate(layoutResID, null, true);
		layout_LinearLayout_contain_titlebar.addView(contentView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		// This resolves to the View overload, not this int overload, so there is no recursion.
		setContentView(layout_LinearLayout_contain_titlebar);
		ActivityUtils.addActivity(this);
		// Injection scans only contentView, so @ViewInject ids must belong to the subclass layout,
		// not the title bar.
		ViewUtils.inject(this, contentView);
	}

	public void setLeftText(CharSequence text) {
		titleBar.setLeftText(text);
	}

	public void setRightText(CharSequence text) {
		titleBar.setRightText(text);
	}
	
	public void setRightTextRe(CharSequence text) {
		titleBar.setRightRelativeLayout(text);
	}

	public void setCenterText(CharSequence text) {
		titleBar.setCenterText(text);
	}

	public void setLeftIcon(int resource) {
		titleBar.setLeftIcon(resource);
	}

	public void setRightIcon(int resource) {
		titleBar.setRightIcon(resource);
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	/**
	 * The left button closes the screen through ActivityUtils.finish.
	 */
	public void setLeftAsBack() {
		titleBar.setLeftOnClicker(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 页面返回 */
				ActivityUtils.finish(BaseTitleBarActivity.this);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void setColorStyle() {
		// contentView is null before setContentView, in which case nothing is applied; only the
		// background changes, and textColor is not used here.
		if (contentView != null) {
			contentView.setBackgroundColor(windowBackgroupColor);
		}
	}

}
