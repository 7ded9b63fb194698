/*
 * Holds the success flag and message shared by result objects. The type parameter T is not used by
 * any member.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 服务器返回结果的公共部分：是否成功及提示信息
 */
public class Return<T> {
	/** 是否成功 */
	private boolean checkedOk;
	/** 提示信息 */
	private String retMsg;

	public Return() {
	}

	/**
	 * Stays false until setCheckedOk(true) is called, so a result with no flag set reads as a
	 * failure.
	 */
	public boolean isCheckedOk() {
		return checkedOk;
	}

	public void setCheckedOk(boolean checkedOk) {
		this.checkedOk = checkedOk;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
}
