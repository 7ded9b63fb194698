/*
 * Tells whether an SMS send response reports success by comparing returnstatus to "Success" while
 * ignoring case; a null parse result, a missing field or any parse exception gives false.
 */
package com.pelredor.dsexamination.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 解析短信接口的返回
 */
public class ParserJsonUtils {

	/**
	 * 短信是否发送成功：返回形如 {"returnstatus":"Success","message":"ok"}，
	 * returnstatus 为 Success 即成功
	 */
	public static boolean isSmsSuccess(String json) {
		try {
			JSONObject object = JSON.parseObject(json);
			return object != null && "Success".equalsIgnoreCase(object.getString("returnstatus"));
		} catch (Exception e) {
			return false;
		}
	}
}
