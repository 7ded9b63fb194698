/*
 * Bean for one answer choice: its label, its text, and a checked flag that tracks whether the
 * choice is selected.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 题目的一个选项
 */
public class Options {
	/** 选项号 A,B,C,D... */
	private String optionNo;
	/** 选项内容 */
	private String optionContent;
	private boolean checked;

	public Options() {
	}

	public String getOptionNo() {
		return optionNo;
	}

	public void setOptionNo(String optionNo) {
		this.optionNo = optionNo;
	}

	public String getOptionContent() {
		return optionContent;
	}

	public void setOptionContent(String optionContent) {
		this.optionContent = optionContent;
	}

	/** 是否选中 */
	public boolean isChecked() {
		// Starts false and changes only through setChecked; nothing in this class resets it.
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
