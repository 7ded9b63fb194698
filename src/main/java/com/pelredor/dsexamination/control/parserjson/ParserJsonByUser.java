/*
 * Reads registration and validation-code responses: the userId string comes from the top-level
 * JSON object, and validation-code replies go through the inherited generic Return parser.
 */
package com.pelredor.dsexamination.control.parserjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.domin.ValidateCodeInfo;

public class ParserJsonByUser extends BaseParserJson {
	public static String parserUserIdWhenRegister(String json) {
		JSONObject parseObject = JSON.parseObject(json);
		// fastjson's getString yields null when the key is absent.
		String userId = parseObject.getString("userId");
		return userId;
	}
	
	public static Return<ValidateCodeInfo> parserValidateCodeInfo(String json){
		Return<ValidateCodeInfo> base = parserJsonByT(json);
		return base;
		
	}
}
