/*
 * Builds one answer row in code: a round label holding the option number, then the option text
 * filling the rest of the width. Every colour state of the label goes through setOptionNoColor,
 * which makes a new oval each time. Checked, right and wrong states fill the circle and turn the
 * number white; the normal state draws only a ring. The content text colour is set separately:
 * setTextSelectColor toggles between blue and the default, while right and wrong set both the
 * circle and the text. setCheckedOption leaves the content colour as it was.
 */
package com.pelredor.dsexamination.ui.widget.question;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 答题界面的一个选项：左边圆圈里是选项号，右边是选项内容。
 * 未选为灰色，选中为蓝色，查看解析时正确的选项为绿色、选错的选项为红色。
 */
public class OptionView extends LinearLayout {

	/** 未选中 */
	public static final int COLOR_NORMAL = Color.parseColor("#FF999999");
	/** 选项内容的默认颜色 */
	public static final int COLOR_TEXT = Color.parseColor("#FF333333");
	/** 选中 */
	public static final int COLOR_CHECKED = Color.parseColor("#FF1E88E5");
	/** 正确的选项 */
	public static final int COLOR_RIGHT = Color.parseColor("#FF43A047");
	/** 选错的选项 */
	public static final int COLOR_WRONG = Color.parseColor("#FFE53935");

	/** 选项号 */
	private TextView tvOptionNo;
	/** 选项内容 */
	private TextView tvOptionContent;

	public OptionView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Sizes are given in dp and converted to pixels by dp(); for example, 10dp at density 2.0
		// becomes 20px of padding.
		int padding = dp(10);
		setPadding(padding, padding, padding, padding);

		tvOptionNo = new TextView(context);
		tvOptionNo.setGravity(Gravity.CENTER);
		tvOptionNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// A fixed square of 32dp keeps the oval background a circle.
		addView(tvOptionNo, new LayoutParams(dp(32), dp(32)));

		tvOptionContent = new TextView(context);
		tvOptionContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Width 0 with weight 1 gives the text all the width left after the number and the 10dp
		// margin, so long options wrap.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.leftMargin = dp(10);
		addView(tvOptionContent, params);

		// Starts in the unchecked ring style; the content colour is then set to the default text
		// colour.
		setCheckedOption(false, 0);
		tvOptionContent.setTextColor(COLOR_TEXT);
	}

	/**
	 * 设置选项号和选项内容
	 */
	public void setTextView(String optionNo, String optionContent) {
		tvOptionNo.setText(optionNo);
		tvOptionContent.setText(optionContent);
	}

	/**
	 * 选项号的样式：选中为蓝底白字，未选为灰色圆圈
	 *
	 * @param position 选项在列表中的位置
	 */
	public void setCheckedOption(boolean checked, int position) {
		if (checked) {
			setOptionNoColor(COLOR_CHECKED, true);
		} else {
			setOptionNoColor(COLOR_NORMAL, false);
		}
	}

	/**
	 * 选项内容的颜色：选中为蓝色
	 */
	public void setTextSelectColor(Context context, boolean checked) {
		tvOptionContent.setTextColor(checked ? COLOR_CHECKED : COLOR_TEXT);
	}

	/**
	 * 标为选错的选项：红色
	 *
	 * @param position 选项在列表中的位置
	 */
	public void setWrongOption(int position) {
		setOptionNoColor(COLOR_WRONG, true);
		tvOptionContent.setTextColor(COLOR_WRONG);
	}

	/**
	 * 标为正确的选项：绿色
	 *
	 * @param position 选项在列表中的位置
	 */
	public void setRightOption(Context context, int position) {
		setOptionNoColor(COLOR_RIGHT, true);
		tvOptionContent.setTextColor(COLOR_RIGHT);
	}

	/**
	 * 圆圈的颜色；filled 时以该颜色填充、白字，否则只画边框、字用该颜色
	 */
	private void setOptionNoColor(int color, boolean filled) {
		// A new drawable is made on every call, so each row's background is its own object.
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// The 1dp ring uses the same colour as the fill. A filled label therefore looks solid, and
		// an unfilled one is white with a coloured ring.
		circle.setStroke(dp(1), color);
		circle.setColor(filled ? color : Color.WHITE);
		tvOptionNo.setBackground(circle);
		tvOptionNo.setTextColor(filled ? Color.WHITE : color);
	}

	private int dp(int value) {
		// applyDimension returns a float and the cast truncates it; for example, 10dp at density
		// 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
