/*
 * Has no fields, so an instance carries no data beyond its type.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 验证码信息，ParserJsonByUser.parserValidateCodeInfo 的结果类型
 */
public class ValidateCodeInfo {

	public ValidateCodeInfo() {
	}
}
