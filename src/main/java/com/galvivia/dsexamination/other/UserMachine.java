/*
 * A plain bean holding one device code string, filled through its setter after the no-argument
 * constructor.
 */
package com.galvivia.dsexamination.other;

/**
 * 用户已激活的设备，getUserMachine 返回的 UserMachine
 */
public class UserMachine {
	/** 设备码 */
	private String machineCode;

	public UserMachine() {
	}

	public String getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}
}
