/*
 * Hooks default to no-ops, so subclasses override only the stages they need.
 */
package com.pelredor.dsexamination.control.interfaces;

/**
 * 网络请求前检查条件的接口 逻辑设为beforecheck(准备安检)-->aftrecheckRight(安检合法)/aftreCheckError(安检错误)
 */
public abstract class InputCheckInterface {
	public void beforeCheck() {

	}

	public void aftreCheckRight() {

	}

	public void aftreCheckError() {

	}
}
