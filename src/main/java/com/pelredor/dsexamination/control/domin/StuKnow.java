/*
 * Mutable bean with three String fields (knowId, knowName, knowRate), each read and written only
 * through its getter and setter; nothing is validated or defaulted, so unset fields stay null.
 */
package com.pelredor.dsexamination.control.domin;

public class StuKnow {
	private String knowId;
	private String knowName;
	private String knowRate;
	
	public String getKnowRate() {
		return knowRate;
	}
	public void setKnowRate(String knowRate) {
		this.knowRate = knowRate;
	}
	public String getKnowName() {
		return knowName;
	}
	public void setKnowName(String knowName) {
		this.knowName = knowName;
	}
	public String getKnowId() {
		return knowId;
	}
	public void setKnowId(String knowId) {
		this.knowId = knowId;
	}
	
}
